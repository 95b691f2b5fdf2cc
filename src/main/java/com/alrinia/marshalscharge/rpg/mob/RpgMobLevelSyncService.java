/*
 * Turns a mob's encounter state into level packets for clients. broadcast sends to everyone
 * tracking the entity, sendToPlayer loads the state from the entity and sends it to one player,
 * and removeFromPlayer tells a player to drop an entity's level. States that are not assigned send
 * nothing.
 */
package com.alrinia.marshalscharge.rpg.mob;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundMobLevel;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Synchronizes the computed mob level with currently tracking clients. */
public final class RpgMobLevelSyncService {
    private RpgMobLevelSyncService() {}

    public static void broadcast(final LivingEntity entity, final MobEncounterState state) {
        snapshot(state).ifPresent(message -> ModNetwork.sendToTracking(entity,
                new ClientboundMobLevel(entity.m_19879_(), message.level(), message.profileId(), message.fixed())));
    }

    public static void sendToPlayer(final ServerPlayer player, final LivingEntity entity) {
        final MobEncounterState state = MobEncounterState.load(entity);
        snapshot(state).ifPresent(message -> ModNetwork.sendToPlayer(player,
                new ClientboundMobLevel(entity.m_19879_(), message.level(), message.profileId(), message.fixed())));
    }

    public static void removeFromPlayer(final ServerPlayer player, final int entityId) {
        ModNetwork.sendToPlayer(player, ClientboundMobLevel.remove(entityId));
    }

    /**
     * The packet built here carries only the level, profile id and fixed flag; callers copy those
     * into a new packet that carries the entity's id.
     */
    private static Optional<ClientboundMobLevel> snapshot(final MobEncounterState state) {
        if (!state.assigned()) {
            return Optional.empty();
        }
        // A profile id that RpgMobScalingProfiles does not find is still sent, marked not fixed;
        // orElseThrow cannot fire here because assigned() requires a profile id.
        final ResolvedProfile resolved = state.profileId()
                .flatMap(id -> RpgMobScalingProfiles.instance().find(id)
                        .map(profile -> new ResolvedProfile(id,
                                profile.mode() == RpgMobScalingProfile.Mode.FIXED)))
                .orElseGet(() -> new ResolvedProfile(state.profileId().orElseThrow(), false));
        return Optional.of(new ClientboundMobLevel(0, state.level(), resolved.id(), resolved.fixed()));
    }

    private record ResolvedProfile(ResourceLocation id, boolean fixed) {}
}
