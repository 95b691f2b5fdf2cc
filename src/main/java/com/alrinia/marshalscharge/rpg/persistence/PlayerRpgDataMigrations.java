/*
 * Upgrades a saved player RPG compound tag from the schema version it records to
 * PlayerRpgData.CURRENT_SCHEMA_VERSION. upgradeToCurrent reads the version through storedVersion
 * and rejects any version outside zero to current. It then runs one step per version from STEPS
 * and stamps the new version after each step. Each step renames or fills in a field only when the
 * target is missing, so a value already in the newer layout is kept. The two helpers near the end
 * serve only the version-zero step.
 */
package com.alrinia.marshalscharge.rpg.persistence;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;

import java.util.Map;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * Versioned migrations for persisted player RPG NBT.
 *
 * <p>Every saved payload passes through this class before {@link PlayerRpgDataNbt} reads it. Old
 * schemas may rename or enrich fields, but every accepted schema has exactly one unambiguous path to
 * the current layout.
 */
public final class PlayerRpgDataMigrations {
    /**
     * Must stay equal to the key PlayerRpgDataNbt writes and checks, since both classes define it
     * separately; a mismatch makes every save read as schema 0.
     */
    private static final String SCHEMA_VERSION = "schema_version";

    /**
     * Each key is the schema a step upgrades from. Steps run one version at a time in ascending
     * order. A new schema needs a new entry here and PlayerRpgData.CURRENT_SCHEMA_VERSION
     * raised. Map.of fails at class initialisation on a duplicate key.
     */
    private static final Map<Integer, MigrationStep> STEPS = Map.of(
            0, PlayerRpgDataMigrations::migrateVersionZeroToOne,
            1, PlayerRpgDataMigrations::migrateVersionOneToTwo,
            2, PlayerRpgDataMigrations::migrateVersionTwoToThree,
            3, PlayerRpgDataMigrations::migrateVersionThreeToFour,
            4, PlayerRpgDataMigrations::migrateVersionFourToFive,
            5, PlayerRpgDataMigrations::migrateVersionFiveToSix,
            6, PlayerRpgDataMigrations::migrateVersionSixToSeven,
            7, PlayerRpgDataMigrations::migrateVersionSevenToEight,
            8, PlayerRpgDataMigrations::migrateVersionEightToNine,
            9, PlayerRpgDataMigrations::migrateVersionNineToTen);

    private PlayerRpgDataMigrations() {}

    /**
     * Example: a save storing version 7 while the current version is 10 runs the steps keyed 7, 8
     * and 9 in that order, stamping 8, 9 and 10 as it goes. A version equal to current skips the
     * loop. A negative version, or one above current, throws IllegalArgumentException before any
     * step runs.
     */
    public static CompoundTag upgradeToCurrent(CompoundTag original) {
        Objects.requireNonNull(original, "original");
        CompoundTag upgraded = original.m_6426_();
        int version = storedVersion(upgraded);
        if (version < 0 || version > PlayerRpgData.CURRENT_SCHEMA_VERSION) {
            throw unsupportedVersion(version);
        }
        while (version < PlayerRpgData.CURRENT_SCHEMA_VERSION) {
            MigrationStep migration = STEPS.get(version);
            // Reached only if the current version is raised without a matching STEPS entry; the
            // entries cover versions 0 through 9.
            if (migration == null) {
                throw new IllegalStateException("No player RPG migration registered for schema " + version);
            }
            // The loop continues with whatever compound the step returns, and a null result stops
            // the upgrade with a NullPointerException.
            upgraded = Objects.requireNonNull(migration.apply(upgraded), "migration result");
            version++;
            // Stamping here means no step sets the version itself, and the next STEPS lookup uses
            // the new number.
            upgraded.m_128405_(SCHEMA_VERSION, version);
        }
        return upgraded;
    }

    /**
     * A missing key, or a non-numeric value under it, counts as schema 0, the pre-versioned
     * layout; PlayerRpgDataNbt.applyDelta also uses this to check deltas.
     */
    public static int storedVersion(CompoundTag root) {
        return root.m_128425_(SCHEMA_VERSION, Tag.TAG_ANY_NUMERIC)
                ? root.m_128451_(SCHEMA_VERSION)
                : 0;
    }

    private static CompoundTag migrateVersionZeroToOne(CompoundTag root) {
        // Version 0 used the pre-versioned field names; move their values into the field names
        // introduced by version 1.
        moveTagIfTargetMissing(root, "class", "class_id");
        moveTagIfTargetMissing(root, "xp", "experience");
        moveTagIfTargetMissing(root, "unspent_points", "unspent_stat_points");
        convertLegacyIntegerMap(root, "stats", "allocated_stats");
        convertLegacyIntegerMap(root, "resources", "resource_amounts");
        moveTagIfTargetMissing(root, "abilities", "unlocked_abilities");
        convertLegacyIntegerMap(root, "legacy_cooldowns", "cooldowns");
        moveTagIfTargetMissing(root, "quest_data", "quests");
        return root;
    }

    private static CompoundTag migrateVersionOneToTwo(CompoundTag root) {
        if (!root.m_128425_("level_stat_points_awarded", Tag.TAG_ANY_NUMERIC)) {
            // A save without a numeric level is treated as level 1. Worked values: level 5
            // backfills 4, level 150 is capped at 99, and level 0 or below gives 0.
            int level = root.m_128425_("level", Tag.TAG_ANY_NUMERIC)
                    ? root.m_128451_("level")
                    : 1;
            // Level-one saves owe no levelling points. Higher levels backfill the cumulative
            // award of level minus one.
            root.m_128405_(
                    "level_stat_points_awarded",
                    Math.max(0, Math.min(99, level - 1)));
        }
        return root;
    }

    private static CompoundTag migrateVersionTwoToThree(CompoundTag root) {
        // Only a byte-typed value counts as present. A blank class_id gives false, as does one
        // equal to NO_CLASS_ID.
        if (!root.m_128425_("starting_kit_claimed", Tag.TAG_BYTE)) {
            String classId = root.m_128461_("class_id");
            // Characters that already have a real class count as having claimed their kit;
            // class-less characters still receive one.
            root.m_128379_(
                    "starting_kit_claimed",
                    !classId.isBlank() && !PlayerRpgData.NO_CLASS_ID.toString().equals(classId));
        }
        return root;
    }

    private static CompoundTag migrateVersionThreeToFour(CompoundTag root) {
        // Each quest compound is changed where it sits in the list, and root is returned without
        // putting the list back.
        ListTag quests = root.m_128437_("quests", Tag.TAG_COMPOUND);
        for (int index = 0; index < quests.size(); index++) {
            CompoundTag quest = quests.m_128728_(index);
            if (!quest.m_128425_("completion_day_time", Tag.TAG_ANY_NUMERIC)) {
                // Version 3 never wrote a completion day; -1 marks it as unknown instead of
                // fabricating cooldown state.
                quest.m_128356_("completion_day_time", -1L);
            }
        }
        return root;
    }

    private static CompoundTag migrateVersionFourToFive(CompoundTag root) {
        ListTag quests = root.m_128437_("quests", Tag.TAG_COMPOUND);
        for (int index = 0; index < quests.size(); index++) {
            CompoundTag quest = quests.m_128728_(index);
            // Quests saved before this version get an empty list, so no item reward counts as
            // delivered.
            if (!quest.m_128425_("delivered_item_rewards", Tag.TAG_LIST)) {
                quest.m_128365_("delivered_item_rewards", new ListTag());
            }
        }
        return root;
    }

    private static CompoundTag migrateVersionFiveToSix(CompoundTag root) {
        ListTag quests = root.m_128437_("quests", Tag.TAG_COMPOUND);
        for (int index = 0; index < quests.size(); index++) {
            CompoundTag quest = quests.m_128728_(index);
            if (!quest.m_128425_("completion_source", Tag.TAG_STRING)) {
                // Versions five and earlier persisted only the completion marker, not its source,
                // so old data is marked as unknown.
                quest.m_128359_("completion_source", "UNKNOWN");
            }
        }
        return root;
    }

    private static CompoundTag migrateVersionSixToSeven(CompoundTag root) {
        if (!root.m_128425_("story_receipts", Tag.TAG_LIST)) {
            root.m_128365_("story_receipts", new ListTag());
        }
        return root;
    }

    private static CompoundTag migrateVersionSevenToEight(CompoundTag root) {
        // Presence is checked per key, so a partly populated save keeps whichever of the three
        // lists it already has.
        if (!root.m_128425_("collection_discoveries", Tag.TAG_LIST)) {
            root.m_128365_("collection_discoveries", new ListTag());
        }
        if (!root.m_128425_("gathering_counts", Tag.TAG_LIST)) {
            root.m_128365_("gathering_counts", new ListTag());
        }
        if (!root.m_128425_("gathering_milestones", Tag.TAG_LIST)) {
            root.m_128365_("gathering_milestones", new ListTag());
        }
        return root;
    }

    private static CompoundTag migrateVersionEightToNine(CompoundTag root) {
        if (!root.m_128425_("gathering_experience_paid", Tag.TAG_LIST)) {
            // Version eight never persisted paid experience.
            root.m_128365_("gathering_experience_paid", new ListTag());
        }
        return root;
    }

    private static CompoundTag migrateVersionNineToTen(CompoundTag root) {
        // Long.MIN_VALUE is also the default PlayerRpgDataNbt.read uses when this key is absent,
        // so migrated and missing data load the same way.
        if (!root.m_128425_("dordrict_trade_day", Tag.TAG_ANY_NUMERIC)) {
            root.m_128356_("dordrict_trade_day", Long.MIN_VALUE);
        }
        if (!root.m_128425_("dordrict_trade_uses", Tag.TAG_LIST)) {
            root.m_128365_("dordrict_trade_uses", new ListTag());
        }
        return root;
    }

    /**
     * The old key is removed in every case. If both keys exist, the old value is dropped and the
     * new one kept; if neither exists, nothing changes.
     */
    private static void moveTagIfTargetMissing(CompoundTag root, String oldKey, String newKey) {
        Tag oldValue = root.m_128423_(oldKey);
        if (!root.m_128441_(newKey) && oldValue != null) {
            root.m_128365_(newKey, oldValue.m_6426_());
        }
        root.m_128473_(oldKey);
    }

    /**
     * Turns a compound of id-to-number pairs into a list of {id, value} compounds, skipping keys
     * that do not parse as resource locations or hold non-numeric values. Example:
     * {"mod:strength": 3, "bad id": 2} becomes one entry with id mod:strength and value 3. An
     * existing newKey is never replaced, and the old key is removed whether or not conversion ran.
     */
    private static void convertLegacyIntegerMap(CompoundTag root, String oldKey, String newKey) {
        if (!root.m_128441_(newKey) && root.m_128425_(oldKey, Tag.TAG_COMPOUND)) {
            CompoundTag legacyValues = root.m_128469_(oldKey);
            ListTag entries = new ListTag();
            for (String rawId : legacyValues.m_128431_()) {
                ResourceLocation id = ResourceLocation.m_135820_(rawId);
                if (id == null || !legacyValues.m_128425_(rawId, Tag.TAG_ANY_NUMERIC)) {
                    continue;
                }
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("id", id.toString());
                entry.m_128405_("value", legacyValues.m_128451_(rawId));
                entries.add(entry);
            }
            root.m_128365_(newKey, entries);
        }
        root.m_128473_(oldKey);
    }

    private static IllegalArgumentException unsupportedVersion(int version) {
        return new IllegalArgumentException("Unsupported player RPG schema version " + version);
    }

    @FunctionalInterface
    private interface MigrationStep {
        /**
         * Receives the compound being upgraded and returns the one the loop continues with.
         */
        CompoundTag apply(CompoundTag root);
    }
}
