/*
 * Computes an effect's value from a point count: linear growth, capped, then rounded to six
 * decimal places.
 */
package com.alrinia.marshalscharge.rpg.definition;

/** Pure arithmetic for stat definitions. */
public final class RpgStatMath {
    static final double EPSILON = 0.000_000_001;
    private static final double ROUNDING_SCALE = 1_000_000.0;

    private RpgStatMath() {}

    public static double scaledValue(int points, double perPoint, double cap) {
        // Zero or negative points give exactly 0.
        if (points <= 0) return 0.0;
        double capped = Math.min(cap, points * perPoint);
        // Rounding hides float noise: 3 points at 0.1 give 0.30000000000000004, which is stored as
        // 0.3.
        return Math.round(capped * ROUNDING_SCALE) / ROUNDING_SCALE;
    }
}
