/*
 * Starts the Wellspring effect for a player by sending one cue with the entity id, a 44-tick
 * duration and a seed to those tracking the player and to the player directly.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundWellspringVisualCue;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

final class WellspringVfxService {
    static final int DURATION_TICKS = 44;

    private WellspringVfxService() {
    }

    static void start(ServerPlayer player) {
        ClientboundWellspringVisualCue cue = new ClientboundWellspringVisualCue(
            player.m_19879_(),
            DURATION_TICKS,
            visualSeed(player.m_20148_(), player.m_9236_().m_46467_())
        );
        ModNetwork.sendToTracking(player, cue);
        ModNetwork.sendToPlayer(player, cue);
    }

    /**
     * Mixes both UUID halves with the cast tick, so the same player and tick always give the same
     * seed.
     */
    static long visualSeed(UUID playerId, long castTick) {
        // SplitMix64 finalizer over the player id and cast tick.
        long value = playerId.getMostSignificantBits()
            ^ Long.rotateLeft(playerId.getLeastSignificantBits(), 17)
            ^ castTick * -7046029254386353131L;
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        return value ^ (value >>> 31);
    }
}
