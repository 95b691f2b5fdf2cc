/*
 * Models a capped XP curve in which leaving level L costs base + linear*(L-1) + quadratic*(L-1)^2.
 * The constructor validates the cap and coefficients, then computes a cumulative XP table once.
 * The lookup methods read that table, and levelForExperience does a binary search over it.
 * Instances do not change after construction.
 */
package com.alrinia.marshalscharge.rpg.definition;

import com.alrinia.marshalscharge.rpg.PlayerRpgDataLimits;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RpgLevelCurveDefinition {
    /**
     * This is the only policy; its serialized name is the exact text the parser accepts for
     * overflow_at_cap.
     */
    public enum CapOverflowPolicy {
        DISCARD("discard");

        private final String serializedName;

        CapOverflowPolicy(final String serializedName) {
            this.serializedName = serializedName;
        }

        public String serializedName() {
            return this.serializedName;
        }

        /**
         * Matching is exact and case-sensitive; any other string, including null, throws
         * IllegalArgumentException.
         */
        public static CapOverflowPolicy fromSerializedName(final String value) {
            for (final CapOverflowPolicy policy : values()) {
                if (policy.serializedName.equals(value)) {
                    return policy;
                }
            }
            throw new IllegalArgumentException(
                    "Unknown cap overflow policy '" + value + "'"
            );
        }
    }

    private final ResourceLocation id;
    private final int maximumLevel;
    private final long baseExperience;
    private final long linearExperience;
    private final long quadraticExperience;
    private final CapOverflowPolicy overflowPolicy;
    /**
     * Entry i is the total XP needed to reach level i+1, so the list has maximumLevel entries,
     * starting at 0.
     */
    private final List<Long> cumulativeExperience;

    public RpgLevelCurveDefinition(
            final ResourceLocation id,
            final int maximumLevel,
            final long baseExperience,
            final long linearExperience,
            final long quadraticExperience,
            final CapOverflowPolicy overflowPolicy
    ) {
        this.id = Objects.requireNonNull(id, "id");
        // A cap of at least 2 guarantees at least one advance step above level 1.
        if (maximumLevel < 2 || maximumLevel > PlayerRpgDataLimits.MAX_STORED_LEVEL) {
            throw new IllegalArgumentException(
                    "maximumLevel must be between 2 and 100"
            );
        }
        if (baseExperience < 1 || linearExperience < 0 || quadraticExperience < 0) {
            throw new IllegalArgumentException(
                    "XP coefficients require base >= 1 and linear/quadratic >= 0"
            );
        }
        this.maximumLevel = maximumLevel;
        this.baseExperience = baseExperience;
        this.linearExperience = linearExperience;
        this.quadraticExperience = quadraticExperience;
        this.overflowPolicy = Objects.requireNonNull(overflowPolicy, "overflowPolicy");
        final List<Long> thresholds = new ArrayList<>(maximumLevel);
        long total = 0L;
        // Level 1 needs no XP, so the table starts at 0.
        thresholds.add(total);
        try {
            // For base 100, linear 50, quadratic 10 and a cap of 4, leaving levels 1, 2 and 3
            // costs 100, 160 and 240, giving thresholds 0, 100, 260 and 500.
            for (int currentLevel = 1; currentLevel < maximumLevel; currentLevel++) {
                total = Math.addExact(total, this.calculateAdvanceCost(currentLevel));
                // Checked after each step, so the table never holds a value above the stored-XP
                // limit. This IllegalArgumentException is not caught by the ArithmeticException
                // handler below.
                if (total > PlayerRpgDataLimits.MAX_STORED_EXPERIENCE) {
                    throw new IllegalArgumentException(
                            "Curve exceeds the defensive stored-XP limit"
                    );
                }
                thresholds.add(total);
            }
        } catch (final ArithmeticException exception) {
            throw new IllegalArgumentException("Curve overflows a signed 64-bit XP total", exception);
        }
        this.cumulativeExperience = List.copyOf(thresholds);
    }

    public ResourceLocation id() {
        return this.id;
    }

    public int maximumLevel() {
        return this.maximumLevel;
    }

    public long baseExperience() {
        return this.baseExperience;
    }

    public long linearExperience() {
        return this.linearExperience;
    }

    public long quadraticExperience() {
        return this.quadraticExperience;
    }

    public CapOverflowPolicy overflowPolicy() {
        return this.overflowPolicy;
    }

    /**
     * Cumulative XP needed for every level. Index zero always represents level one.
     */
    public List<Long> cumulativeExperience() {
        return this.cumulativeExperience;
    }

    public long experienceRequiredForLevel(final int level) {
        this.validateLevel(level);
        // Level 1 maps to index 0.
        return this.cumulativeExperience.get(level - 1);
    }

    public long experienceToAdvanceFrom(final int currentLevel) {
        this.validateLevel(currentLevel);
        // At the cap there is no next level, so the cost is 0. Below it the cost is recomputed
        // from the coefficients, and this cannot overflow because construction already computed
        // the same value.
        return currentLevel == this.maximumLevel ? 0L : this.calculateAdvanceCost(currentLevel);
    }

    public long maximumExperience() {
        return this.cumulativeExperience.get(this.cumulativeExperience.size() - 1);
    }

    /**
     * Return the highest level represented by a cumulative XP total.
     *
     * @param experience cumulative experience, interpreted as zero when negative
     * @return highest qualifying level in the inclusive range from one to the curve cap
     */
    public int levelForExperience(final long experience) {
        // Finds the last index whose threshold is at most the given XP; that index plus one is the
        // level. With thresholds 0, 100, 260 and 500, an input of 300 leaves high at 2 and returns
        // level 3. An input of 500 or more returns the cap of 4, and negative input is clamped to
        // 0 and returns level 1.
        final long safeExperience = Math.max(0L, experience);
        int low = 0;
        int high = this.cumulativeExperience.size() - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint non-negative even if low + high overflows int.
            final int middle = (low + high) >>> 1;
            if (this.cumulativeExperience.get(middle) <= safeExperience) {
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        return Math.min(this.maximumLevel, high + 1);
    }

    private long calculateAdvanceCost(final int currentLevel) {
        // Computed in long so that index*index is not limited to int; the exact operations throw
        // ArithmeticException on long overflow.
        final long index = (long) currentLevel - 1L;
        return Math.addExact(
                this.baseExperience,
                Math.addExact(
                        Math.multiplyExact(this.linearExperience, index),
                        Math.multiplyExact(
                                this.quadraticExperience,
                                Math.multiplyExact(index, index)
                        )
                )
        );
    }

    private void validateLevel(final int level) {
        if (level < 1 || level > this.maximumLevel) {
            throw new IllegalArgumentException(
                    "level must be between 1 and " + this.maximumLevel
            );
        }
    }
}
