/*
 * Blind ability. validate accepts only an Enemy primary target that passes m_6084_ and shares the
 * player's m_9236_. execute breaks vanish and stealth, applies RogueBlindService to the target,
 * and calls m_21011_ for the main hand. A target reported as blinded then takes the triple
 * multiplier in BackstabDamageService.apply.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBehavior;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTarget;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;

public final class BlindBehavior implements RpgAbilityBehavior {
    @Override
    public ActivationCheck validate(
            ServerPlayer player,
            RpgAbilityDefinition definition,
            RpgAbilityTarget target
    ) {
        LivingEntity victim = target.primaryEntity().orElse(null);
        // The instanceof test also rejects a missing target, since null is never an Enemy.
        if (!(victim instanceof Enemy)
                || !victim.m_6084_()
                || victim.m_9236_() != player.m_9236_()) {
            return ActivationCheck.rejected("invalid_blind_target");
        }
        return ActivationCheck.allow();
    }

    @Override
    public void execute(ExecutionContext context) {
        // Relies on validate; with no primary entity, orElseThrow throws.
        LivingEntity target = context.target().primaryEntity().orElseThrow();
        RogueVanishService.breakVanish(context.player());
        RogueStealthService.breakStealth(context.player());
        RogueBlindService.apply(target);
        context.player().m_21011_(InteractionHand.MAIN_HAND, true);
    }
}
