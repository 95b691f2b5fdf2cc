/*
 * Names the profile fields a partial snapshot can carry, each with an NBT key and one bit of an
 * int mask; toMask folds fields into bits and fromMask rebuilds an EnumSet.
 */
package com.alrinia.marshalscharge.rpg;

import java.util.EnumSet;

/**
 * Wire/NBT vocabulary for a partial {@link PlayerRpgData} snapshot. Each field
 * has an explicit NBT key and a mask bit derived from its ordinal.
 */
public enum PlayerRpgField {
    CLASS_ID("class_id"),
    STARTING_KIT_CLAIMED("starting_kit_claimed"),
    EXPERIENCE("experience"),
    LEVEL("level"),
    UNSPENT_STAT_POINTS("unspent_stat_points"),
    LEVEL_STAT_POINTS_AWARDED("level_stat_points_awarded"),
    ALLOCATED_STATS("allocated_stats"),
    RESOURCE_AMOUNTS("resource_amounts"),
    UNLOCKED_ABILITIES("unlocked_abilities"),
    ABILITY_LOADOUT("ability_loadout"),
    COOLDOWNS("cooldowns"),
    QUESTS("quests"),
    STORY_RECEIPTS("story_receipts"),
    COLLECTION_DISCOVERIES("collection_discoveries"),
    GATHERING_COUNTS("gathering_counts"),
    GATHERING_MILESTONES("gathering_milestones"),
    GATHERING_EXPERIENCE_PAID("gathering_experience_paid");

    /**
     * With 17 constants this is (1 << 17) - 1, bits 0 to 16; reordering constants changes every
     * field's bit.
     */
    private static final int KNOWN_MASK = (1 << values().length) - 1;

    private final String nbtKey;

    PlayerRpgField(String nbtKey) {
        this.nbtKey = nbtKey;
    }

    public String nbtKey() {
        return nbtKey;
    }

    public int maskBit() {
        return 1 << ordinal();
    }

    public static int toMask(Iterable<PlayerRpgField> fields) {
        int mask = 0;
        for (PlayerRpgField field : fields) {
            mask |= field.maskBit();
        }
        return mask;
    }

    public static EnumSet<PlayerRpgField> fromMask(int mask) {
        // Mask 5 gives CLASS_ID and EXPERIENCE; an empty mask, including toMask of no fields, or
        // any bit from 17 up throws.
        if (mask == 0 || (mask & ~KNOWN_MASK) != 0) {
            throw new IllegalArgumentException("Invalid player RPG field mask " + mask);
        }
        EnumSet<PlayerRpgField> fields = EnumSet.noneOf(PlayerRpgField.class);
        for (PlayerRpgField field : PlayerRpgField.values()) {
            if ((mask & field.maskBit()) != 0) {
                fields.add(field);
            }
        }
        return fields;
    }
}
