/*
 * Ability behaviour that allows activation only at low health. On execute it starts the fury state
 * through DesperateFuryService, calls RpgAbilityRuntimeService.reconcileNow, plays the fury
 * animation, sends a visual cue packet through both ModNetwork sends and plays a sound at the
 * player's position. execute relies on validate having passed, since it reads the same fury data
 * with orElseThrow.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.compat.epicfight.DesperateFuryAnimationPresentation;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundDesperateFuryVisualCue;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class DesperateFuryBehavior implements RpgAbilityBehavior {
    @Override
    public ActivationCheck validate(ServerPlayer player, RpgAbilityDefinition definition, RpgAbilityTarget target) {
        RpgAbilityDefinition.DesperateFury fury = definition.desperateFury().orElse(null);
        if (fury == null) {
            return ActivationCheck.rejected("missing_desperate_fury_data");
        }
        // The max health divisor is floored at 1. With m_21223_ 4 and m_21233_ 20 the fraction is
        // 0.2: a threshold of 0.25 allows it, and 0.2 rejects it because the comparison is strict.
        double healthFraction = player.m_21223_() / Math.max(1.0D, player.m_21233_());
        return healthFraction < fury.healthThresholdFraction()
                ? ActivationCheck.allow()
                : ActivationCheck.rejected("requires_low_health");
    }

    @Override
    public void execute(ExecutionContext context) {
        // orElseThrow throws NoSuchElementException when the data is absent, the case validate
        // already rejects.
        RpgAbilityDefinition.DesperateFury fury = context.definition().desperateFury().orElseThrow();
        DesperateFuryService.activate(
                context.player(),
                fury.durationTicks(),
                fury.auraBoostLevels(),
                fury.immunityTicks(),
                context.gameTick()
        );
        // Called after activate so it sees the new fury state at once.
        RpgAbilityRuntimeService.reconcileNow(context.player());
        DesperateFuryAnimationPresentation.play(context.player());

        // The cue carries the player's m_19879_ value and the same duration and immunity ticks
        // that were passed to activate.
        ClientboundDesperateFuryVisualCue cue = new ClientboundDesperateFuryVisualCue(
                context.player().m_19879_(),
                fury.durationTicks(),
                fury.immunityTicks(),
                true
        );
        ModNetwork.sendToPlayer(context.player(), cue);
        ModNetwork.sendToTracking(context.player(), cue);
        context.player().m_284548_().m_5594_(
                null,
                context.player().m_20183_(),
                SoundEvents.f_12363_,
                SoundSource.PLAYERS,
                0.75F,
                1.2F
        );
    }
}
