package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundRogueEvasionRating;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Sends only server-derived evasion changes to the owning Rogue client.
 */
public final class RogueEvasionRatingSyncService {
    /**
     * Keyed by player UUID. Entries are removed only by forget or clear.
     */
    private static final Map<UUID, Integer> LAST_SENT = new HashMap<>();

    private RogueEvasionRatingSyncService() {
    }

    /**
     * Synchronizes one player's current authoritative value without creating duplicate payloads.
     */
    public static void sync(ServerPlayer player, boolean force) {
        int percent = RogueArmorSetService.authoritativeEvasionPercent(player);
        Integer previous = LAST_SENT.get(player.m_20148_());
        // force bypasses the duplicate check. A player with no entry yet is always sent a value.
        if (!force && previous != null && previous == percent) {
            return;
        }
        // The cache changes only after a successful send, so a failed send is retried on the next
        // sync.
        if (ModNetwork.sendToPlayer(player, new ClientboundRogueEvasionRating(percent))) {
            LAST_SENT.put(player.m_20148_(), percent);
        }
    }

    /** Drops disconnected-player last-sent state. */
    public static void forget(UUID playerId) {
        LAST_SENT.remove(playerId);
    }

    /** Clears all runtime client-send memory. */
    public static void clear() {
        LAST_SENT.clear();
    }
}
