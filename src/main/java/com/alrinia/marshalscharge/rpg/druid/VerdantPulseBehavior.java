/*
 * Instant heal ability. Recipients within RANGE that pass m_6084_ and are below m_21233_ each get
 * 0.35 of their own m_21233_, then VerdantPulseVfxService starts for the caster and those targets.
 * validate and executeChecked share one filter, and execute delegates to executeChecked and
 * discards its result.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBehavior;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTarget;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class VerdantPulseBehavior implements RpgAbilityBehavior {
    static final float MAX_HEALTH_FRACTION = 0.35F;
    static final double RANGE = 6.0D;

    @Override
    public ActivationCheck validate(ServerPlayer player, RpgAbilityDefinition definition, RpgAbilityTarget target) {
        return injuredTargets(player).isEmpty()
                ? ActivationCheck.rejected("no_injured_recipient")
                : ActivationCheck.allow();
    }

    @Override
    public void execute(ExecutionContext context) {
        executeChecked(context);
    }

    @Override
    public ExecutionResult executeChecked(ExecutionContext context) {
        // Targets are gathered again at execution, so if everyone was healed after validation the
        // cast returns a rejection instead of succeeding with no effect.
        List<LivingEntity> injured = injuredTargets(context.player());
        if (injured.isEmpty()) {
            return ExecutionResult.rejected("no_injured_recipient");
        }
        // The heal is scaled to each target's own maximum, 7.0 for a maximum of 20, and m_5634_ is
        // passed the full amount even when less health is missing.
        injured.forEach(entity -> entity.m_5634_(entity.m_21233_() * MAX_HEALTH_FRACTION));
        VerdantPulseVfxService.start(context.player(), injured);
        return ExecutionResult.success();
    }

    private static List<LivingEntity> injuredTargets(ServerPlayer player) {
        return DruidSupportTargetService.recipients(player, RANGE).stream()
                .filter(LivingEntity::m_6084_)
                .filter(entity -> entity.m_21223_() < entity.m_21233_())
                .toList();
    }
}
