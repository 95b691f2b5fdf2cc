/*
 * Manages a timed vanish status. activate stores a 100-tick status, enters stealth directly and
 * drops existing mob targets. tick ends vanish once no ticks remain or the player no longer
 * qualifies, and breakVanish ends it early. isVanished checks the remaining ticks itself, so a
 * vanish past its end reads as inactive even before tick clears it.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.status.RpgPlayerStatusSyncService;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RogueVanishService {
    public static final int DURATION_TICKS = 100;
    private static final ResourceLocation ROGUE_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_(
                    "marshals_charge",
                    "rogue"));

    private RogueVanishService() {
    }

    /**
     * Throws instead of returning quietly when combat state is missing. The timed status is keyed
     * to the current game time and DURATION_TICKS.
     */
    public static void activate(ServerPlayer player) {
        PlayerCombatState combat = combat(player);
        if (combat == null) {
            throw new IllegalStateException("Vanish combat state is unavailable");
        }
        combat.activateTimedStatus(
                RpgAbilityBuiltins.VANISH,
                player.m_284548_().m_46467_(),
                DURATION_TICKS);
        // The stealth-entry result is ignored, so vanish still applies when stealth cannot be
        // entered. A single sync afterwards covers both changes.
        RogueStealthService.enterFromVanish(player, combat);
        RogueStealthService.clearExistingTargets(player);
        RpgPlayerStatusSyncService.synchronize(player, combat);
    }

    public static void tick(ServerPlayer player) {
        PlayerCombatState combat = combat(player);
        // Nothing is done unless vanish is recorded as active, so ordinary ticks cost only a
        // lookup.
        if (combat == null || !combat.isStatusActive(RpgAbilityBuiltins.VANISH)) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        if (!canRemainVanished(player)
                || combat.statusRemainingTicks(RpgAbilityBuiltins.VANISH, now) <= 0) {
            clear(player, combat);
        }
    }

    /**
     * Returns true only if vanish was active and removed. Stealth gained from vanish is kept.
     */
    public static boolean breakVanish(ServerPlayer player) {
        PlayerCombatState combat = combat(player);
        return combat != null && clear(player, combat);
    }

    public static boolean isVanished(ServerPlayer player) {
        PlayerCombatState combat = combat(player);
        return combat != null
                && combat.isStatusActive(RpgAbilityBuiltins.VANISH)
                && combat.statusRemainingTicks(
                RpgAbilityBuiltins.VANISH,
                player.m_284548_().m_46467_()) > 0;
    }

    /**
     * Needs the same liveness and class checks as stealth, but with the vanish ability registered
     * and unlocked.
     */
    private static boolean canRemainVanished(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || LegacyDacCompatibility.hasConflictingClass(player)
                || RpgDefinitionRegistry.instance().findAbility(RpgAbilityBuiltins.VANISH).isEmpty()) {
            return false;
        }
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        return data != null
                && ROGUE_ID.equals(data.classId())
                && data.unlockedAbilities().contains(RpgAbilityBuiltins.VANISH);
    }

    private static PlayerCombatState combat(ServerPlayer player) {
        return player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElse(null);
    }

    /**
     * Syncs only when clearStatus reports a removal, which keeps repeated breaks from resending
     * state.
     */
    private static boolean clear(ServerPlayer player, PlayerCombatState combat) {
        boolean removed = combat.clearStatus(RpgAbilityBuiltins.VANISH);
        if (removed) {
            RpgPlayerStatusSyncService.synchronize(player, combat);
        }
        return removed;
    }
}
