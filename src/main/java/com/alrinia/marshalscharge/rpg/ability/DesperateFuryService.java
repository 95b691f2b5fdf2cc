/*
 * Thin wrapper that keeps all Desperate Fury state in the PLAYER_COMBAT_STATE capability. When a
 * player lacks the capability, activate and clear do nothing, and the queries return 0 and false.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import net.minecraft.server.level.ServerPlayer;

public final class DesperateFuryService {
    private DesperateFuryService() {
    }

    /**
     * All timing is relative to the supplied now, so callers of the queries must pass ticks from
     * the same clock.
     */
    public static void activate(ServerPlayer player, int durationTicks, int auraBoostLevels, int immunityTicks, long now) {
        player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).ifPresent(capability ->
                capability.activateDesperateFury(now, durationTicks, auraBoostLevels, immunityTicks));
    }

    /**
     * now is passed so the capability can decide whether the boost has expired.
     */
    public static int auraBoostLevels(ServerPlayer player, long now) {
        return player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .map(capability -> capability.desperateFuryAuraBoostLevels(now))
                .orElse(0);
    }

    public static boolean hasDamageImmunity(ServerPlayer player, long now) {
        return player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .map(capability -> capability.hasDesperateFuryImmunity(now))
                .orElse(false);
    }

    public static void clear(ServerPlayer player) {
        player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).ifPresent(PlayerCombatState::clearDesperateFury);
    }
}
