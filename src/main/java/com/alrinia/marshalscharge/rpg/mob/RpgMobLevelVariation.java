package com.alrinia.marshalscharge.rpg.mob;

import java.util.Objects;

import net.minecraft.util.RandomSource;

/** The bounded per-encounter variation applied to participant-dependent mob levels. */
public final class RpgMobLevelVariation {
    public static final int MIN_OFFSET = -3;
    public static final int MAX_OFFSET = 4;

    /**
     * 4 - (-3) + 1 = 8 outcomes, from -3 to +4 inclusive.
     */
    private static final int OUTCOME_COUNT = MAX_OFFSET - MIN_OFFSET + 1;

    private RpgMobLevelVariation() {}

    /** Rolls uniformly over -3, -2, -1, 0, +1, +2, +3, or +4. */
    public static int rollOffset(final RandomSource random) {
        // Shifting by MIN_OFFSET maps the lowest draw to -3.
        return Objects.requireNonNull(random, "random").m_188503_(OUTCOME_COUNT) + MIN_OFFSET;
    }

    public static boolean isValidOffset(final int offset) {
        return offset >= MIN_OFFSET && offset <= MAX_OFFSET;
    }

    /** Adds the encounter offset to the participant level; no clamping is applied here. */
    public static int participantTarget(final int participantLevel, final int offset) {
        if (!isValidOffset(offset)) {
            throw new IllegalArgumentException("Mob level offset must be within -3..4");
        }
        // The result can leave 1..50, for example 2 + (-3) = -1, so callers must clamp it.
        return participantLevel + offset;
    }
}
