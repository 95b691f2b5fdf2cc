/*
 * Accepts a roll only when both values are finite, roll ≥ 0, chance is in (0, 1] and roll <
 * chance.
 */
package com.alrinia.marshalscharge.rpg.rogue;

final class RogueLootMongerPolicy {
    private RogueLootMongerPolicy() {
    }

    static boolean succeeds(double roll, double chance) {
        return Double.isFinite(roll) && Double.isFinite(chance)
            && roll >= 0.0D && chance > 0.0D && chance <= 1.0D && roll < chance;
    }
}
