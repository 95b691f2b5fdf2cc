/*
 * Raises an aura range to at least BOOSTED_RANGE when a list holds exactly four equal, non-null
 * pieces, and otherwise returns the configured range unchanged.
 */
package com.alrinia.marshalscharge.rpg.ability;

import java.util.List;
import java.util.Objects;

public final class MarshalAuraRangePolicy {
    public static final double BOOSTED_RANGE = 12.0D;

    private MarshalAuraRangePolicy() {
    }

    public static <T> double apply(double configuredRange, List<T> equippedPieces) {
        // NaN, infinities and negative values are rejected with IllegalArgumentException before
        // the set check runs.
        if (!Double.isFinite(configuredRange) || configuredRange < 0.0D) {
            throw new IllegalArgumentException("configuredRange must be finite and non-negative");
        }
        // The range is never lowered: 8 with a full set gives 12, while 16 stays 16.
        return isFullMatchingSet(equippedPieces) ? Math.max(configuredRange, BOOSTED_RANGE) : configuredRange;
    }

    public static <T> boolean isFullMatchingSet(List<T> equippedPieces) {
        Objects.requireNonNull(equippedPieces, "equippedPieces");
        // Exactly four entries are required; a null first entry fails here, and a later null fails
        // equals against the non-null first entry.
        if (equippedPieces.size() != 4 || equippedPieces.get(0) == null) {
            return false;
        }
        T expected = equippedPieces.get(0);
        return equippedPieces.stream().allMatch(expected::equals);
    }
}
