package com.alrinia.marshalscharge.rpg.mob;

/** Pure recipient and level-gap experience math. */
public final class RpgMobExperienceMath {
    private RpgMobExperienceMath() {}

    /** Each recipient gets half the base plus an equal split of the other half; a single recipient gets it all. */
    public static double groupShare(final int eligiblePlayers) {
        if (eligiblePlayers <= 0) {
            return 0.0D;
        }
        // For example, 1 player gets 1.0, 2 players get 0.75 and 4 players get 0.625. The share
        // never drops below 0.5.
        return 0.5D + (0.5D / eligiblePlayers);
    }

    public static double levelGapFactor(final int mobLevel, final int playerLevel) {
        // A positive gap means the mob outlevels the player. The bands are: -11 or less, -10..-6,
        // -5..5, 6..10, and 11 or more.
        final int gap = mobLevel - playerLevel;
        if (gap <= -11) {
            return 0.1D;
        }
        if (gap <= -6) {
            return 0.5D;
        }
        if (gap <= 5) {
            return 1.0D;
        }
        if (gap <= 10) {
            return 1.25D;
        }
        return 1.5D;
    }

    public static long personalAward(final long baseAward, final int recipients,
                                     final int mobLevel, final int playerLevel) {
        if (baseAward <= 0 || recipients <= 0) {
            return 0L;
        }
        final double scaled = baseAward * groupShare(recipients) * levelGapFactor(mobLevel, playerLevel);
        // Overflow saturates at Long.MAX_VALUE instead of wrapping.
        if (!Double.isFinite(scaled) || scaled >= Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        // Any positive award pays at least 1. For example, 1 × 0.625 × 0.1 = 0.0625 becomes 1.
        return Math.max(1L, (long) Math.floor(scaled));
    }
}
