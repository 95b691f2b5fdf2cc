/*
 * Sends each listed player a ClientboundPartyHud packet built from PartySavedData, but only on
 * gated tick values and only when the new PartyHudSnapshot differs from the one stored for that
 * player. LAST_SENT holds the last snapshot per player UUID; endSession and reset drop entries so
 * the next qualifying tick resends.
 */
package com.alrinia.marshalscharge.rpg.party;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundPartyHud;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PartyHudSyncService {
    public static final int UPDATE_INTERVAL_TICKS = 5;
    private static final Map<UUID, PartyHudSnapshot> LAST_SENT = new HashMap<>();

    private PartyHudSyncService() {
    }

    public static void tick(MinecraftServer server) {
        // floorMod keeps the gate aligned for negative values too; with an interval of 5, values
        // 0, 5 and 10 pass while 7 returns early.
        if (Math.floorMod(server.m_129921_(), UPDATE_INTERVAL_TICKS) != 0) {
            return;
        }

        PartySavedData parties = PartySavedData.get(server);
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            online.add(player.m_20148_());
            PartyHudSnapshot snapshot = PartyHudSnapshotFactory.create(player, parties);
            // put stores the new snapshot and returns the prior one, which is null for a player
            // seen for the first time.
            PartyHudSnapshot previous = LAST_SENT.put(player.m_20148_(), snapshot);
            if (shouldSend(previous, snapshot)) {
                ModNetwork.sendToPlayer(player, new ClientboundPartyHud(snapshot));
            }
        }
        // Drops stored snapshots of players no longer listed, so a player who returns later is
        // compared against nothing.
        LAST_SENT.keySet().retainAll(online);
    }

    static boolean shouldSend(PartyHudSnapshot previous, PartyHudSnapshot next) {
        return !next.equals(previous);
    }

    public static void endSession(UUID playerId) {
        LAST_SENT.remove(playerId);
    }

    public static void reset() {
        LAST_SENT.clear();
    }

}
