/*
 * Immutable settings for an armor set: the vanilla tier it builds on, durability for each piece,
 * and whether it resists fire. Three shared constants define the sets, and the compact constructor
 * rejects a null tier or a durability below one.
 */
package com.alrinia.marshalscharge.content.item;

public record MarshalArmorSetProfile(BaseArmorTier baseTier, int durabilityPerPiece, boolean fireResistant) {
    public static final MarshalArmorSetProfile STRIDE = new MarshalArmorSetProfile(BaseArmorTier.IRON, 900, false);
    public static final MarshalArmorSetProfile ORDER = new MarshalArmorSetProfile(BaseArmorTier.DIAMOND, 1800, false);
    public static final MarshalArmorSetProfile REGAL = new MarshalArmorSetProfile(BaseArmorTier.NETHERITE, 3600, true);

    public MarshalArmorSetProfile {
        if (baseTier == null) {
            throw new IllegalArgumentException("baseTier must not be null");
        }
        if (durabilityPerPiece < 1) {
            throw new IllegalArgumentException("durabilityPerPiece must be positive");
        }
    }

    public enum BaseArmorTier {
        IRON,
        DIAMOND,
        NETHERITE
    }
}
