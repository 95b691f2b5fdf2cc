/*
 * Builds packets listing a player's combat statuses and sends them to that player and to
 * observers. synchronize sends only when the combat state reports pending changes, while
 * sendSnapshot and clearSnapshot let callers give or wipe one observer's view of a subject.
 */
package com.alrinia.marshalscharge.rpg.status;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayerStatuses;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RpgPlayerStatusSyncService {
    private RpgPlayerStatusSyncService() {
    }

    public static void synchronize(ServerPlayer subject, PlayerCombatState combat) {
        if (!combat.requiresStatusSync()) {
            return;
        }

        ClientboundPlayerStatuses message = snapshot(subject, combat);
        // When the subject's own send fails, trackers are skipped and the pending flag stays set,
        // so a later call sends again.
        if (!ModNetwork.sendToPlayer(subject, message)) {
            return;
        }

        ModNetwork.sendToTracking(subject, message);
        combat.markStatusesSynchronized();
    }

    public static void sendSnapshot(ServerPlayer observer, ServerPlayer subject) {
        ClientboundPlayerStatuses message = subject.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .map(combat -> snapshot(subject, combat))
                .orElseGet(() -> new ClientboundPlayerStatuses(subject.m_19879_(), Set.of()));

        ModNetwork.sendToPlayer(observer, message);
    }

    public static void clearSnapshot(ServerPlayer observer, ServerPlayer subject) {
        ModNetwork.sendToPlayer(observer, new ClientboundPlayerStatuses(subject.m_19879_(), Set.of()));
    }

    private static ClientboundPlayerStatuses snapshot(ServerPlayer subject, PlayerCombatState combat) {
        long now = subject.m_284548_().m_46467_();
        // LinkedHashMap keeps the order in which activeStatuses yields ids.
        Map<ResourceLocation, Integer> remaining = new LinkedHashMap<>();

        combat.activeStatuses().forEach(statusId -> {
            int ticks = combat.statusRemainingTicks(statusId, now);
            // Statuses with zero or negative remaining ticks stay in the active set but get no map
            // entry.
            if (ticks > 0) {
                remaining.put(statusId, ticks);
            }
        });

        return new ClientboundPlayerStatuses(subject.m_19879_(), combat.activeStatuses(), remaining);
    }
}
