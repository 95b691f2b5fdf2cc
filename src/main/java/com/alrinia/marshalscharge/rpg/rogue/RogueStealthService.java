/*
 * Runs the stealth passive as a per-tick state machine kept in the combat-state capability: charge
 * by crouching, activate, hold under a movement slowdown, and clear. tick first checks the
 * capability and eligibility. It then either keeps active stealth limited or advances the charge,
 * whose start tick lives in the combat state. breakStealth and clear also drop the armed assault
 * status. Vanish enters stealth through enterFromVanish, skipping the charge, and the slowdown is
 * lifted while vanished.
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
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;

public final class RogueStealthService {
    private static final ResourceLocation ROGUE_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_(
                    "marshals_charge", "rogue"));
    /**
     * A fixed id lets the slowdown be detected before adding it, so it never stacks, and lets it
     * be removed later.
     */
    private static final UUID MOVEMENT_LIMIT_ID =
            UUID.fromString("a31ff32d-7915-4fcc-9146-864226ecbd40");

    private RogueStealthService() {
    }

    public static void tick(ServerPlayer player) {
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElse(null);
        // Even without combat state, the modifier is removed so a slowdown cannot stay behind.
        if (combat == null) {
            removeMovementLimit(player);
            return;
        }
        if (!canUsePassive(player, combat)) {
            clear(player, combat);
            return;
        }
        // enforceActiveMovement runs every tick while stealthed. Because it adds the modifier only
        // when absent, repeated ticks keep exactly one.
        if (combat.isStatusActive(RpgAbilityBuiltins.STEALTH)) {
            if (RogueVanishService.isVanished(player)) {
                removeMovementLimit(player);
            } else {
                enforceActiveMovement(player);
            }
            return;
        }
        removeMovementLimit(player);
        boolean crouching = player.m_6144_();
        boolean sprinting = player.m_20142_();
        // Standing up, sprinting or entering combat wipes the charge, so the 60 ticks must be
        // uninterrupted.
        if (!RogueStealthPolicy.canCharge(crouching, sprinting, combat.isInCombat())) {
            combat.clearStatusCharge(RpgAbilityBuiltins.STEALTH);
            return;
        }
        long now = player.m_284548_().m_46467_();
        long startedAt = combat.statusChargeStartedAtTick(RpgAbilityBuiltins.STEALTH);
        // The first qualifying tick only records the start. For example, start 1000 waits through
        // 1059 and completes at 1060.
        if (startedAt < 0L) {
            combat.beginStatusCharge(RpgAbilityBuiltins.STEALTH, now);
            return;
        }
        // Follow-up work runs only when activateStatus reports a change. Existing mob targets are
        // dropped once here, and later targeting is blocked by the change-target event handler.
        if (RogueStealthPolicy.chargeComplete(startedAt, now)
                && combat.activateStatus(RpgAbilityBuiltins.STEALTH)) {
            enforceActiveMovement(player);
            clearExistingTargets(player);
            RpgPlayerStatusSyncService.synchronize(player, combat);
        }
    }

    /**
     * Returns whether stealth was active, not whether the armed status was removed. A sync happens
     * if either one changed.
     */
    public static boolean breakStealth(ServerPlayer player) {
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElse(null);
        if (combat == null) {
            removeMovementLimit(player);
            return false;
        }
        boolean wasActive = combat.isStatusActive(RpgAbilityBuiltins.STEALTH);
        combat.clearStatus(RpgAbilityBuiltins.STEALTH);
        boolean wasArmed = combat.clearStatus(RpgAbilityBuiltins.PREMEDITATED_ASSAULT);
        removeMovementLimit(player);
        if (wasActive || wasArmed) {
            RpgPlayerStatusSyncService.synchronize(player, combat);
        }
        return wasActive;
    }

    public static boolean isStealthed(ServerPlayer player) {
        return player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .map(combat -> combat.isStatusActive(RpgAbilityBuiltins.STEALTH))
                .orElse(false);
    }

    /**
     * Skips the charge and passive checks and needs only class, unlock and registry. It discards
     * any charge in progress and lifts the slowdown because the player is vanished. The caller
     * synchronizes.
     */
    static boolean enterFromVanish(ServerPlayer player, PlayerCombatState combat) {
        if (!canEnterFromVanish(player)) {
            return false;
        }
        combat.clearStatusCharge(RpgAbilityBuiltins.STEALTH);
        boolean activated = combat.activateStatus(RpgAbilityBuiltins.STEALTH);
        removeMovementLimit(player);
        return activated;
    }

    private static boolean canEnterFromVanish(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || LegacyDacCompatibility.hasConflictingClass(player)
                || RpgDefinitionRegistry.instance().findAbility(RpgAbilityBuiltins.STEALTH).isEmpty()) {
            return false;
        }
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        return data != null
                && ROGUE_ID.equals(data.classId())
                && data.unlockedAbilities().contains(RpgAbilityBuiltins.STEALTH);
    }

    /**
     * For each Mob in the level's m_8583_ whose m_5448_ is this player, it sets the target to null
     * and calls m_26573_ on its m_21573_. It returns how many were changed. Creepers also get
     * m_32283_(-1) unless m_32311_ holds.
     */
    static int clearExistingTargets(ServerPlayer player) {
        int cleared = 0;
        for (Entity entity : player.m_284548_().m_8583_()) {
            if (entity instanceof Mob mob && mob.m_5448_() == player) {
                mob.m_6710_(null);
                mob.m_21573_().m_26573_();
                if (entity instanceof Creeper creeper && !creeper.m_32311_()) {
                    creeper.m_32283_(-1);
                }
                cleared++;
            }
        }
        return cleared;
    }

    /**
     * The passive counts as usable when either stealth is an active passive or the player is
     * vanished. This lets stealth granted by vanish last without the passive. It also needs the
     * registered ability, the rogue class and the unlock.
     */
    private static boolean canUsePassive(ServerPlayer player, PlayerCombatState combat) {
        if (!player.m_6084_() || player.m_5833_()
                || LegacyDacCompatibility.hasConflictingClass(player)
                || (!combat.activePassiveAbilities().contains(RpgAbilityBuiltins.STEALTH)
                && !RogueVanishService.isVanished(player))) {
            return false;
        }
        if (RpgDefinitionRegistry.instance().findAbility(RpgAbilityBuiltins.STEALTH).isEmpty()) {
            return false;
        }
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        return data != null
                && ROGUE_ID.equals(data.classId())
                && data.unlockedAbilities().contains(RpgAbilityBuiltins.STEALTH);
    }

    private static void clear(ServerPlayer player, PlayerCombatState combat) {
        boolean wasActive = combat.isStatusActive(RpgAbilityBuiltins.STEALTH);
        combat.clearStatus(RpgAbilityBuiltins.STEALTH);
        boolean wasArmed = combat.clearStatus(RpgAbilityBuiltins.PREMEDITATED_ASSAULT);
        removeMovementLimit(player);
        if (wasActive || wasArmed) {
            RpgPlayerStatusSyncService.synchronize(player, combat);
        }
    }

    /**
     * m_6858_(false) runs on every call. With MULTIPLY_TOTAL, the amount 0.6 - 1 = -0.4 scales the
     * final speed to 0.6 of its value.
     */
    private static void enforceActiveMovement(ServerPlayer player) {
        player.m_6858_(false);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null && speed.m_22111_(MOVEMENT_LIMIT_ID) == null) {
            speed.m_22118_(new AttributeModifier(
                    MOVEMENT_LIMIT_ID,
                    "Rogue Stealth movement limit",
                    RogueStealthPolicy.ACTIVE_MOVEMENT_MULTIPLIER - 1.0D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Keyed by the same fixed id, so only this slowdown is ever removed.
     */
    private static void removeMovementLimit(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(MOVEMENT_LIMIT_ID);
        }
    }
}
