/*
 * Value caps for each counter and entry caps for each map or set of the player profile and its
 * quest entries, plus the package-private clamp helpers that the setters in PlayerRpgData and
 * QuestProgress call to apply them.
 */
package com.alrinia.marshalscharge.rpg;

/**
 * Saved-data bounds used by every player-RPG mutator. They keep stored maps
 * from growing without limit and keep counters within fixed ranges.
 */
public final class PlayerRpgDataLimits {
    public static final int MAX_STORED_LEVEL = 100;
    public static final long MAX_STORED_EXPERIENCE = 9_000_000_000_000_000L;
    public static final int MAX_UNSPENT_STAT_POINTS = 1_000_000;
    public static final int MAX_LEVEL_STAT_POINTS_AWARDED = 99;
    public static final int MAX_POINTS_PER_STAT = 1_000_000;
    public static final int MAX_CLASS_RESOURCE_AMOUNT = 1_000_000;
    /** Fourteen days at the normal 20 TPS ticker. */
    public static final int MAX_COOLDOWN_TICKS = 12_096_000;
    public static final long MAX_QUEST_OBJECTIVE_PROGRESS = 1_000_000_000L;
    public static final int MAX_QUEST_COMPLETIONS = 1_000_000;

    public static final int MAX_STAT_ENTRIES = 256;
    public static final int MAX_RESOURCE_ENTRIES = 64;
    public static final int MAX_UNLOCKED_ABILITIES = 512;
    /**
     * setAbilitySlot accepts indices 0 to 31, one less than this count.
     */
    public static final int MAX_ABILITY_LOADOUT_SLOTS = 32;
    public static final int MAX_COOLDOWN_ENTRIES = 512;
    public static final int MAX_QUEST_ENTRIES = 2048;
    public static final int MAX_OBJECTIVES_PER_QUEST = 256;
    public static final int MAX_ITEM_REWARD_RECEIPTS_PER_QUEST = 256;
    public static final int MAX_STORY_RECEIPTS = 512;
    public static final int MAX_COLLECTION_DISCOVERIES = 512;
    public static final int MAX_GATHERING_ENTRIES = 64;
    public static final long MAX_GATHERING_COUNT = 1_000_000_000L;
    public static final int MAX_GATHERING_MILESTONE_RECEIPTS = 512;
    public static final long MAX_GATHERING_EXPERIENCE_PAID = 1_000_000_000L;
    public static final int MAX_DORDRICT_TRADE_ENTRIES = 16;
    public static final int MAX_DORDRICT_TRADE_USES = 64;

    private PlayerRpgDataLimits() {
    }

    /**
     * Pulls value into the range from minimum to maximum: clamp(150, 1, 100) gives 100 and
     * clamp(-5, 0, 99) gives 0; if minimum exceeds maximum the result is minimum.
     */
    static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    static long clamp(long value, long minimum, long maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
