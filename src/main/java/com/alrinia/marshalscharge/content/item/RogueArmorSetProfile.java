/*
 * Holds the fixed stats of one Rogue armor set: a path string, the vanilla tier it builds on, a
 * defense adjustment, an evasion percentage and two flags. Four preset sets run from recruit to
 * netherite. Because the presets are static fields, a preset that broke a range would fail as soon
 * as the class initializes.
 */
package com.alrinia.marshalscharge.content.item;

import java.util.Objects;

public record RogueArmorSetProfile(String path, BaseArmorTier baseTier, int defenseAdjustment, int evasionPercent,
        boolean fireResistant, boolean temporaryRecruitTexture) {
    public enum BaseArmorTier {
        LEATHER,
        IRON,
        DIAMOND,
        NETHERITE
    }

    public static final RogueArmorSetProfile RECRUIT = new RogueArmorSetProfile(
            "recruit",
            BaseArmorTier.LEATHER,
            0,
            50,
            false,
            false);
    public static final RogueArmorSetProfile IRON = new RogueArmorSetProfile(
            "iron",
            BaseArmorTier.IRON,
            0,
            55,
            false,
            false);
    public static final RogueArmorSetProfile DIAMOND = new RogueArmorSetProfile(
            "diamond",
            BaseArmorTier.DIAMOND,
            -1,
            60,
            false,
            false);
    public static final RogueArmorSetProfile NETHERITE = new RogueArmorSetProfile(
            "netherite",
            BaseArmorTier.NETHERITE,
            -1,
            65,
            true,
            false);

    /**
     * Null path or baseTier throws NullPointerException naming the field. A blank path, a
     * defenseAdjustment outside -20..20 or an evasionPercent outside 0..100 (all bounds inclusive)
     * throws IllegalArgumentException. For example, an evasion of 101 is rejected while 100 is
     * accepted.
     */
    public RogueArmorSetProfile {
        path = Objects.requireNonNull(path, "path");
        baseTier = Objects.requireNonNull(baseTier, "baseTier");
        if (path.isBlank() || defenseAdjustment < -20 || defenseAdjustment > 20 || evasionPercent < 0 || evasionPercent > 100) {
            throw new IllegalArgumentException("Invalid Rogue armor profile");
        }
    }
}
