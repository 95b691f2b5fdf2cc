/*
 * Lets a player cast Purifying Bloom. Recipients within RANGE from DruidSupportTargetService are
 * filtered to those PurifyingBloomService can heal or cleanse, and the cast is rejected when none
 * remain; execution starts a bloom on each of them at the context's game tick.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBehavior;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTarget;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class PurifyingBloomBehavior implements RpgAbilityBehavior {
    static final double RANGE = 10.0D;

    @Override
    public ActivationCheck validate(ServerPlayer player, RpgAbilityDefinition definition, RpgAbilityTarget target) {
        return opportunities(player).isEmpty()
                ? ActivationCheck.rejected("no_purifying_bloom_recipient")
                : ActivationCheck.allow();
    }

    @Override
    public void execute(ExecutionContext context) {
        // The list is recomputed here rather than reused from validate, so targets that changed
        // since validation are filtered again; cleanseAndRefresh can still decline any of them.
        opportunities(context.player()).forEach(target -> PurifyingBloomService.cleanseAndRefresh(target, context.gameTick()));
    }

    private static List<LivingEntity> opportunities(ServerPlayer player) {
        return DruidSupportTargetService.recipients(player, RANGE).stream().filter(PurifyingBloomService::hasOpportunity).toList();
    }
}
