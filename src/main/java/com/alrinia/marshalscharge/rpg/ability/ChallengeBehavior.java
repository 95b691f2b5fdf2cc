/*
 * Challenge can start only when its definition carries challenge data. Activation taunts the
 * targets through ChallengeService, then keeps only the mobs that service reports as taunted by
 * the caster. It plays the caster's animation and sends one area cue plus one cue per taunted mob,
 * each going to the caster and their trackers. A sound at the caster's position ends the
 * activation.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.compat.epicfight.ChallengeAnimationPresentation;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundChallengeVisualCue;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;

/**
 * Activation of Challenge taunts the targeted mobs onto the caster and sends the challenge visual cues
 * to the caster and everyone tracking them.
 */
public final class ChallengeBehavior implements RpgAbilityBehavior {
    @Override
    public ActivationCheck validate(ServerPlayer player, RpgAbilityDefinition definition, RpgAbilityTarget target) {
        // This check lets execute unwrap the challenge data without handling the empty case.
        return definition.challenge().isPresent()
                ? ActivationCheck.allow()
                : ActivationCheck.rejected("missing_challenge_data");
    }

    @Override
    public void execute(ExecutionContext context) {
        RpgAbilityDefinition.Challenge challenge = context.definition().challenge().orElseThrow();
        ChallengeService.activate(context.player(), context.target().entities(), challenge.durationTicks(),
                challenge.toughnessBonus(), context.gameTick());
        // Filtering after activate means entities that are not mobs, and mobs the service did not
        // taunt, get no per-target cue.
        List<Mob> taunted = context.target().entities().stream()
                .filter(Mob.class::isInstance)
                .map(Mob.class::cast)
                .filter(mob -> ChallengeService.isTauntedBy(mob, context.player()))
                .toList();
        ChallengeAnimationPresentation.play(context.player());
        float radius = (float) context.definition().targeting().range();
        // A target id of NO_TARGET marks the caster's own area cue. Its radius comes from the
        // targeting range.
        sendCue(context.player(), new ClientboundChallengeVisualCue(
                context.player().m_19879_(), ClientboundChallengeVisualCue.NO_TARGET,
                challenge.durationTicks(), radius, true));
        // Per-mob cues carry the mob's id and false where the area cue carries true.
        taunted.forEach(mob -> sendCue(context.player(), new ClientboundChallengeVisualCue(
                context.player().m_19879_(), mob.m_19879_(), challenge.durationTicks(), radius, false)));
        context.player().m_284548_().m_5594_(null, context.player().m_20183_(),
                SoundEvents.f_12363_, SoundSource.PLAYERS, 0.8f, 0.72f);
    }

    /**
     * Each cue is sent to the caster directly and also to every player tracking the caster.
     */
    private static void sendCue(ServerPlayer player, ClientboundChallengeVisualCue cue) {
        ModNetwork.sendToPlayer(player, cue);
        ModNetwork.sendToTracking(player, cue);
    }
}
