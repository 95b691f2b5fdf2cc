/*
 * Holds the validated, immutable shape of one RPG resource: its id, display keys and icon, an
 * amount range, recovery rules and optional passive decay. Each nested record checks its own
 * invariants in its compact constructor, so any instance that exists already satisfies them, and
 * the parser only adds stricter bounds on top. The outer record also cross-checks nested values
 * against maximumAmount, such as respawnAmount, which the recovery record cannot see on its own.
 * clamp keeps an amount inside zero to maximumAmount.
 */
package com.alrinia.marshalscharge.rpg.definition;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** Immutable definition for an RPG resource. */
public record RpgResourceDefinition(ResourceLocation id, DisplayData display,
                                    int maximumAmount, int startingAmount,
                                    RecoveryRules recovery, DecayRules decay) {
    /**
     * The null checks run before the range checks, so recovery.respawnAmount() below never
     * dereferences null. A maximumAmount of 0 is rejected, so the valid amount range is never
     * empty.
     */
    public RpgResourceDefinition {
        id = Objects.requireNonNull(id, "id");
        display = Objects.requireNonNull(display, "display");
        recovery = Objects.requireNonNull(recovery, "recovery");
        decay = Objects.requireNonNull(decay, "decay");
        if (maximumAmount < 1) throw new IllegalArgumentException("maximumAmount must be positive");
        if (startingAmount < 0 || startingAmount > maximumAmount)
            throw new IllegalArgumentException("startingAmount must be between zero and maximumAmount");
        // Only respawnAmount is compared with the maximum here; the other recovery amounts are
        // bounded by maximumAmount only in the parser.
        if (recovery.respawnAmount() > maximumAmount)
            throw new IllegalArgumentException("respawnAmount cannot exceed maximumAmount");
    }

    /**
     * This form is for resources without passive loss. It delegates to the canonical constructor
     * with DecayRules.none(), so every check still runs.
     */
    public RpgResourceDefinition(ResourceLocation id, DisplayData display, int maximumAmount,
                                 int startingAmount, RecoveryRules recovery) {
        this(id, display, maximumAmount, startingAmount, recovery, DecayRules.none());
    }

    /**
     * Bounds any amount to zero through maximumAmount: with a maximum of 100, clamp(-5) gives 0,
     * clamp(40) gives 40 and clamp(250) gives 100.
     */
    public int clamp(int amount) {
        return Math.max(0, Math.min(maximumAmount, amount));
    }

    /**
     * The record does null checks only; blankness and the 256-character limit on the keys are
     * enforced by the parser.
     */
    public record DisplayData(String nameKey, String descriptionKey, ResourceLocation icon) {
        public DisplayData {
            nameKey = Objects.requireNonNull(nameKey, "nameKey");
            descriptionKey = Objects.requireNonNull(descriptionKey, "descriptionKey");
            icon = Objects.requireNonNull(icon, "icon");
        }
    }

    /** Recovery configuration for in-combat, out-of-combat, hostile-hit and respawn gains. */
    public record RecoveryRules(int outOfCombatDelayTicks, int outOfCombatIntervalTicks,
                                int outOfCombatAmount, int inCombatIntervalTicks,
                                int inCombatAmount, int hostileHitAmount,
                                int hostileHitCooldownTicks, int respawnAmount,
                                boolean preserveOnRespawn) {
        /**
         * Leaves preserveOnRespawn false; validation still happens in the compact constructor
         * below.
         */
        public RecoveryRules(int outOfCombatDelayTicks, int outOfCombatIntervalTicks,
                             int outOfCombatAmount, int inCombatIntervalTicks,
                             int inCombatAmount, int hostileHitAmount,
                             int hostileHitCooldownTicks, int respawnAmount) {
            this(outOfCombatDelayTicks, outOfCombatIntervalTicks, outOfCombatAmount,
                    inCombatIntervalTicks, inCombatAmount, hostileHitAmount,
                    hostileHitCooldownTicks, respawnAmount, false);
        }

        /**
         * Amounts and the out-of-combat delay may be zero, but every interval and the hostile-hit
         * cooldown must be at least one tick.
         */
        public RecoveryRules {
            requireNonNegative(outOfCombatDelayTicks, "outOfCombatDelayTicks");
            requirePositive(outOfCombatIntervalTicks, "outOfCombatIntervalTicks");
            requireNonNegative(outOfCombatAmount, "outOfCombatAmount");
            requirePositive(inCombatIntervalTicks, "inCombatIntervalTicks");
            requireNonNegative(inCombatAmount, "inCombatAmount");
            requireNonNegative(hostileHitAmount, "hostileHitAmount");
            requirePositive(hostileHitCooldownTicks, "hostileHitCooldownTicks");
            requireNonNegative(respawnAmount, "respawnAmount");
        }

        private static void requireNonNegative(int value, String name) {
            if (value < 0) throw new IllegalArgumentException(name + " cannot be negative");
        }

        private static void requirePositive(int value, String name) {
            if (value < 1) throw new IllegalArgumentException(name + " must be positive");
        }
    }

    /** Optional passive loss. Combined values of zero disable the behavior. */
    public record DecayRules(int intervalTicks, int amount) {
        /**
         * The first check requires both values to be zero or both non-zero, and the second then
         * rules out negatives. The only accepted pairs are therefore (0, 0) or two positives, so
         * interval 20 with amount 0 fails.
         */
        public DecayRules {
            if ((intervalTicks == 0) != (amount == 0))
                throw new IllegalArgumentException("Decay interval and amount must both be zero or positive");
            if (intervalTicks < 0 || amount < 0)
                throw new IllegalArgumentException("Decay values cannot be negative");
        }

        /**
         * Because the constructor allows only (0, 0) or two positives, this is false only for the
         * (0, 0) pair that none() builds.
         */
        public boolean enabled() {
            return intervalTicks > 0 && amount > 0;
        }

        public static DecayRules none() {
            return new DecayRules(0, 0);
        }
    }
}
