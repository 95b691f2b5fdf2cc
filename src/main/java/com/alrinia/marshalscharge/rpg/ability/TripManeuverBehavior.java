/*
 * Implements a trip ability. validate requires a trip-capable held item and a primary entity
 * target that passes m_6084_. execute then strikes the target, plays the swing and trip animation,
 * applies a 30-tick trip control with a cue packet to tracking clients, and emits particles and a
 * sound at the target. execute relies on validate having passed, since it calls orElseThrow on the
 * target and on the player's combat state.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;
import com.alrinia.marshalscharge.compat.epicfight.TripAnimationPresentation;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundTripVisualCue;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import java.util.Objects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;

public final class TripManeuverBehavior implements RpgAbilityBehavior {
    /**
     * The same tick count feeds both the trip control and the cue packet, so the two durations
     * match.
     */
    public static final int CONTROL_TICKS = 30;
    /**
     * Entity types in this tag take TripStunService's effect-only path instead of the mob trip.
     */
    public static final TagKey<EntityType<?>> SLOW_ONLY_TARGETS = TagKey.m_203882_(
            Registries.f_256939_,
            id("trip_slow_only")
    );

    @Override
    public ActivationCheck validate(ServerPlayer player, RpgAbilityDefinition definition, RpgAbilityTarget target) {
        if (!EpicFightCombatAdapter.supportsTrip(player.m_21205_())) {
            return ActivationCheck.rejected("requires_trip_weapon");
        }
        return target.primaryEntity().filter(LivingEntity::m_6084_).isEmpty()
                ? ActivationCheck.rejected("invalid_trip_target")
                : ActivationCheck.allow();
    }

    @Override
    public void execute(ExecutionContext context) {
        LivingEntity target = context.target().primaryEntity().orElseThrow();
        ServerPlayer player = context.player();
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve().orElseThrow();
        // Hostile resource gain is suppressed only around the strike, and the finally block ends
        // suppression even if m_5706_ throws, so it cannot stay switched on.
        combat.beginHostileResourceGainSuppression();
        try {
            player.m_5706_(target);
        } finally {
            combat.endHostileResourceGainSuppression();
        }
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        TripAnimationPresentation.play(player);
        // The strike may have killed the target, so control and cue are applied only to one that
        // still passes m_6084_.
        if (target.m_6084_()) {
            // Ender dragons, withers and tagged types get effects only.
            boolean slowOnly = target instanceof EnderDragon || target instanceof WitherBoss
                    || target.m_6095_().m_204039_(SLOW_ONLY_TARGETS);
            TripStunService.apply(target, CONTROL_TICKS, slowOnly);
            ModNetwork.sendToTracking(
                    target,
                    new ClientboundTripVisualCue(target.m_19879_(), CONTROL_TICKS)
            );
        }
        // Particles and sound are emitted whether or not the target survived the strike.
        player.m_284548_().m_8767_(
                ParticleTypes.f_123797_,
                target.m_20185_(),
                target.m_20227_(0.6D),
                target.m_20189_(),
                12,
                0.35D,
                0.35D,
                0.35D,
                0.08D
        );
        player.m_284548_().m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_12314_,
                SoundSource.PLAYERS,
                1.0F,
                0.85F
        );
    }

    /**
     * Builds an id under the marshals_charge namespace; requireNonNull makes a null result fail
     * during static initialisation.
     */
    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }
}
