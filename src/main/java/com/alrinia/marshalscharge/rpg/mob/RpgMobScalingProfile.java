/*
 * Describes how one group of entity types is levelled and how four attributes grow with level. The
 * compact constructor rejects nulls, priorities outside ±10000, level ranges outside 1..50, and a
 * fixedLevel that does not fit the mode. Every built profile therefore has floor ≤ cap and a
 * fixedLevel valid for its mode. resolveLevel maps a participant level to the mob level by mode,
 * and each AttributeCurve turns that level into a capped multiplier or addition.
 */
package com.alrinia.marshalscharge.rpg.mob;

import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Data-driven entity matcher and attribute curves. */
public record RpgMobScalingProfile(
        ResourceLocation id,
        int priority,
        boolean defaultProfile,
        Set<ResourceLocation> entityTypes,
        Mode mode,
        int levelFloor,
        int levelCap,
        int fixedLevel,
        AttributeCurve maximumHealth,
        AttributeCurve attackDamage,
        AttributeCurve armor,
        AttributeCurve knockbackResistance
) {
    public RpgMobScalingProfile {
        id = Objects.requireNonNull(id, "id");
        // Set.copyOf makes an unmodifiable copy and throws on null elements, so later changes to
        // the caller's set do not affect matching.
        entityTypes = Set.copyOf(Objects.requireNonNull(entityTypes, "entityTypes"));
        mode = Objects.requireNonNull(mode, "mode");
        maximumHealth = Objects.requireNonNull(maximumHealth, "maximumHealth");
        attackDamage = Objects.requireNonNull(attackDamage, "attackDamage");
        armor = Objects.requireNonNull(armor, "armor");
        knockbackResistance = Objects.requireNonNull(knockbackResistance, "knockbackResistance");

        if (priority < -10_000 || priority > 10_000) {
            throw new IllegalArgumentException("priority must be between -10000 and 10000");
        }
        if (levelFloor < 1 || levelCap < levelFloor || levelCap > 50) {
            throw new IllegalArgumentException("level range must remain within 1..50");
        }
        // Fixed profiles need fixedLevel inside floor..cap; every other mode must leave it at 0.
        if (mode == Mode.FIXED) {
            if (fixedLevel < levelFloor || fixedLevel > levelCap) {
                throw new IllegalArgumentException("fixedLevel must be within the profile level range");
            }
        } else if (fixedLevel != 0) {
            throw new IllegalArgumentException("only fixed profiles may declare fixedLevel");
        }
    }

    /**
     * Example with floor 5 and cap 20 in SCALING mode: participant level 30 gives 20 and level 2
     * gives 5. UNSCALED gives 1 whatever the bounds.
     */
    public int resolveLevel(final int participantLevel) {
        if (mode == Mode.UNSCALED) {
            return 1;
        }
        if (mode == Mode.FIXED) {
            return fixedLevel;
        }
        return Math.max(levelFloor, Math.min(levelCap, participantLevel));
    }

    public boolean scalesAttributes() { return mode != Mode.UNSCALED; }

    public enum Mode {
        SCALING("scaling"),
        FIXED("fixed"),
        UNSCALED("unscaled");

        private final String serializedName;

        Mode(final String serializedName) { this.serializedName = serializedName; }

        public String serializedName() { return serializedName; }

        /**
         * Matches the serialized names exactly and case-sensitively; anything else, including
         * null, throws.
         */
        public static Mode fromSerializedName(final String value) {
            for (final Mode mode : values()) {
                if (mode.serializedName.equals(value)) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Unknown mob scaling mode '" + value + "'");
        }
    }

    public enum CurveType {
        MULTIPLIER("multiplier"),
        ADDITION("addition");

        private final String serializedName;

        CurveType(final String serializedName) { this.serializedName = serializedName; }

        public String serializedName() { return serializedName; }

        public static CurveType fromSerializedName(final String value) {
            for (final CurveType type : values()) {
                if (type.serializedName.equals(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown mob attribute curve type '" + value + "'");
        }
    }

    public record AttributeCurve(CurveType type, double perLevel, double cap) {
        public AttributeCurve {
            type = Objects.requireNonNull(type, "type");
            if (!Double.isFinite(perLevel) || !Double.isFinite(cap) || perLevel < 0.0D || cap < 0.0D) {
                throw new IllegalArgumentException("attribute curve values must be finite and nonnegative");
            }
            // A multiplier curve starts at 1, so its cap may not sit below 1; an addition curve
            // starts at 0.
            final double minimumCap = type == CurveType.MULTIPLIER ? 1.0D : 0.0D;
            if (cap < minimumCap) {
                throw new IllegalArgumentException("attribute curve cap is below its base value");
            }
        }

        /**
         * Level 1 and below give the base. Example: MULTIPLIER with perLevel 0.05 and cap 2.0
         * gives 1.5 at level 11 and is held at 2.0 from level 21 up.
         */
        public double valueAt(final int level) {
            final double base = type == CurveType.MULTIPLIER ? 1.0D : 0.0D;
            return Math.min(cap, base + (perLevel * Math.max(0, level - 1)));
        }
    }
}
