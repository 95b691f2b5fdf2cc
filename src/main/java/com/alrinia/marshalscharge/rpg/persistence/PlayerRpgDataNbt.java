/*
 * Converts PlayerRpgData to and from a compound tag and builds partial updates from it. write
 * encodes every field under the key constants below and turns id maps and sets into lists. read
 * first passes the tag through PlayerRpgDataMigrations.upgradeToCurrent, then fills a new
 * PlayerRpgData through its setters, skipping entries whose ids do not parse. writeDelta copies
 * selected keys out of a full write. applyDelta overwrites those keys in a full write of the
 * current data and reads the result back. The key strings must therefore agree with
 * PlayerRpgField.nbtKey values and with the literals used by the migration steps.
 */
package com.alrinia.marshalscharge.rpg.persistence;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.QuestProgress;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * NBT codec for {@link PlayerRpgData}. Maps and sets are stored as lists of id entries.
 */
public final class PlayerRpgDataNbt {
    /**
     * Duplicated in PlayerRpgDataMigrations; both must name the same key or stored versions are
     * not found.
     */
    private static final String SCHEMA_VERSION = "schema_version";
    /**
     * Each root key is matched against PlayerRpgField.nbtKey in writeDelta and applyDelta, and
     * against the string literals in the migration steps. Renaming one without the others breaks
     * deltas or migration.
     */
    private static final String CLASS_ID = "class_id";
    private static final String STARTING_KIT_CLAIMED = "starting_kit_claimed";
    private static final String EXPERIENCE = "experience";
    private static final String LEVEL = "level";
    private static final String UNSPENT_STAT_POINTS = "unspent_stat_points";
    private static final String LEVEL_STAT_POINTS_AWARDED = "level_stat_points_awarded";
    private static final String ALLOCATED_STATS = "allocated_stats";
    private static final String RESOURCE_AMOUNTS = "resource_amounts";
    private static final String UNLOCKED_ABILITIES = "unlocked_abilities";
    private static final String ABILITY_LOADOUT = "ability_loadout";
    private static final String COOLDOWNS = "cooldowns";
    private static final String QUESTS = "quests";
    private static final String STORY_RECEIPTS = "story_receipts";
    private static final String COLLECTION_DISCOVERIES = "collection_discoveries";
    private static final String GATHERING_COUNTS = "gathering_counts";
    private static final String GATHERING_MILESTONES = "gathering_milestones";
    private static final String GATHERING_EXPERIENCE_PAID = "gathering_experience_paid";
    private static final String DORDRICT_TRADE_DAY = "dordrict_trade_day";
    private static final String DORDRICT_TRADE_USES = "dordrict_trade_uses";

    /**
     * Keys inside list entries rather than on the root: id and value for map entries, slot for
     * loadout entries, and the rest for quest entries.
     */
    private static final String ID = "id";
    private static final String VALUE = "value";
    private static final String SLOT = "slot";
    private static final String STATUS = "status";
    private static final String COMPLETION_COUNT = "completion_count";
    private static final String COMPLETION_DAY_TIME = "completion_day_time";
    private static final String COMPLETION_SOURCE = "completion_source";
    private static final String OBJECTIVES = "objectives";
    private static final String DELIVERED_ITEM_REWARDS = "delivered_item_rewards";

    private PlayerRpgDataNbt() {}

    /**
     * Every root key is written, empty lists included, and writeDelta relies on this to find each
     * requested field. The stored version comes from data.schemaVersion(), not from
     * CURRENT_SCHEMA_VERSION.
     */
    public static CompoundTag write(PlayerRpgData data) {
        CompoundTag root = new CompoundTag();
        root.m_128405_(SCHEMA_VERSION, data.schemaVersion());
        root.m_128359_(CLASS_ID, data.classId().toString());
        root.m_128379_(STARTING_KIT_CLAIMED, data.startingKitClaimed());
        root.m_128356_(EXPERIENCE, data.experience());
        root.m_128405_(LEVEL, data.level());
        root.m_128405_(UNSPENT_STAT_POINTS, data.unspentStatPoints());
        root.m_128405_(LEVEL_STAT_POINTS_AWARDED, data.levelStatPointsAwarded());
        root.m_128365_(ALLOCATED_STATS, writeIntegerMap(data.allocatedStats()));
        root.m_128365_(RESOURCE_AMOUNTS, writeIntegerMap(data.resourceAmounts()));

        ListTag unlockedAbilities = new ListTag();
        data.unlockedAbilities().forEach(id -> unlockedAbilities.add(StringTag.m_129297_(id.toString())));
        root.m_128365_(UNLOCKED_ABILITIES, unlockedAbilities);

        // The loadout maps integer slot numbers to ability ids, so it is stored as {slot, id}
        // compounds instead of the {id, value} map layout.
        ListTag abilityLoadout = new ListTag();
        data.abilityLoadout().forEach((slot, abilityId) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_(SLOT, slot);
            entry.m_128359_(ID, abilityId.toString());
            abilityLoadout.add(entry);
        });
        root.m_128365_(ABILITY_LOADOUT, abilityLoadout);
        root.m_128365_(COOLDOWNS, writeIntegerMap(data.cooldowns()));

        // Status and completion source are stored by enum name and turned back with valueOf.
        // Renaming an enum constant makes older saves fall back to ACTIVE or UNKNOWN.
        ListTag quests = new ListTag();
        data.quests().forEach((questId, progress) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_(ID, questId.toString());
            entry.m_128359_(STATUS, progress.status().name());
            entry.m_128405_(COMPLETION_COUNT, progress.completionCount());
            entry.m_128356_(COMPLETION_DAY_TIME, progress.completionDayTime());
            entry.m_128359_(COMPLETION_SOURCE, progress.completionSource().name());
            entry.m_128365_(OBJECTIVES, writeLongMap(progress.objectiveProgress()));
            ListTag deliveredItemRewards = new ListTag();
            progress.deliveredItemRewards().forEach(itemId ->
                    deliveredItemRewards.add(StringTag.m_129297_(itemId.toString())));
            entry.m_128365_(DELIVERED_ITEM_REWARDS, deliveredItemRewards);
            quests.add(entry);
        });
        root.m_128365_(QUESTS, quests);
        ListTag storyReceipts = new ListTag();
        data.storyReceipts().forEach(id -> storyReceipts.add(StringTag.m_129297_(id.toString())));
        root.m_128365_(STORY_RECEIPTS, storyReceipts);
        root.m_128365_(COLLECTION_DISCOVERIES, writeIdSet(data.collectionDiscoveries()));
        root.m_128365_(GATHERING_COUNTS, writeLongMap(data.gatheringCounts()));
        root.m_128365_(GATHERING_MILESTONES, writeIdSet(data.gatheringMilestones()));
        root.m_128365_(GATHERING_EXPERIENCE_PAID, writeLongMap(data.gatheringExperiencePaid()));
        root.m_128356_(DORDRICT_TRADE_DAY, data.dordrictTradeDay());
        root.m_128365_(DORDRICT_TRADE_USES, writeIntegerMap(data.dordrictTradeUses()));
        return root;
    }

    public static PlayerRpgData read(CompoundTag root) {
        CompoundTag current = PlayerRpgDataMigrations.upgradeToCurrent(root);
        PlayerRpgData data = new PlayerRpgData();
        // A blank id (a schema-0 save that never chose a class) stays NO_CLASS_ID, as the 2-to-3
        // migration assumes; parsed, "" would become the id "minecraft:" and count as a class.
        String classId = current.m_128461_(CLASS_ID);
        if (!classId.isBlank()) {
            // An id that fails to parse also leaves the class the PlayerRpgData constructor set.
            parseId(classId).ifPresent(data::setClassId);
        }
        data.setStartingKitClaimed(current.m_128471_(STARTING_KIT_CLAIMED));
        data.setExperience(current.m_128454_(EXPERIENCE));
        // Level is set only when a numeric value is stored; otherwise the constructor's level
        // stays.
        if (current.m_128425_(LEVEL, Tag.TAG_ANY_NUMERIC)) {
            data.setLevel(current.m_128451_(LEVEL));
        }
        data.setUnspentStatPoints(current.m_128451_(UNSPENT_STAT_POINTS));
        data.setLevelStatPointsAwarded(current.m_128451_(LEVEL_STAT_POINTS_AWARDED));
        readIntegerMap(current.m_128437_(ALLOCATED_STATS, Tag.TAG_COMPOUND), data::setAllocatedStat);
        readIntegerMap(current.m_128437_(RESOURCE_AMOUNTS, Tag.TAG_COMPOUND), data::setResourceAmount);

        ListTag unlockedAbilities = current.m_128437_(UNLOCKED_ABILITIES, Tag.TAG_STRING);
        for (int index = 0; index < unlockedAbilities.size(); index++) {
            parseId(unlockedAbilities.m_128778_(index)).ifPresent(data::unlockAbility);
        }
        ListTag abilityLoadout = current.m_128437_(ABILITY_LOADOUT, Tag.TAG_COMPOUND);
        for (int index = 0; index < abilityLoadout.size(); index++) {
            CompoundTag entry = abilityLoadout.m_128728_(index);
            // A loadout entry with a bad ability id is dropped. The slot number is not checked
            // here and goes straight to setAbilitySlot.
            parseId(entry.m_128461_(ID))
                    .ifPresent(id -> data.setAbilitySlot(entry.m_128451_(SLOT), id));
        }
        readIntegerMap(current.m_128437_(COOLDOWNS, Tag.TAG_COMPOUND), data::setCooldown);

        // readQuests creates or fetches each quest through getOrCreateQuest on this same data
        // object.
        readQuests(current.m_128437_(QUESTS, Tag.TAG_COMPOUND), data);
        ListTag storyReceipts = current.m_128437_(STORY_RECEIPTS, Tag.TAG_STRING);
        for (int index = 0; index < storyReceipts.size(); index++) {
            parseId(storyReceipts.m_128778_(index)).ifPresent(data::recordStoryReceipt);
        }
        readIdSet(current.m_128437_(COLLECTION_DISCOVERIES, Tag.TAG_STRING), data::recordCollectionDiscovery);
        readLongMap(current.m_128437_(GATHERING_COUNTS, Tag.TAG_COMPOUND), data::setGatheringCount);
        readIdSet(current.m_128437_(GATHERING_MILESTONES, Tag.TAG_STRING), data::recordGatheringMilestone);
        readLongMap(current.m_128437_(GATHERING_EXPERIENCE_PAID, Tag.TAG_COMPOUND),
                data::setGatheringExperiencePaid);
        // A missing day falls back to Long.MIN_VALUE, the value the nine-to-ten migration stores.
        long storedDordrictTradeDay = current.m_128425_(DORDRICT_TRADE_DAY, Tag.TAG_ANY_NUMERIC)
                ? current.m_128454_(DORDRICT_TRADE_DAY)
                : Long.MIN_VALUE;
        // Restore the trade day first so the per-item uses below are recorded against it.
        data.prepareDordrictTradeDay(storedDordrictTradeDay);
        // Each item's uses are recorded with the same day passed to prepareDordrictTradeDay just
        // above.
        readIntegerMap(current.m_128437_(DORDRICT_TRADE_USES, Tag.TAG_COMPOUND),
                (itemId, tradesUsed) -> data.setDordrictTradeUses(
                        storedDordrictTradeDay, itemId, tradesUsed));
        return data;
    }

    /**
     * Builds a full encoding, then copies only the requested keys plus the schema version so
     * applyDelta can reject a mismatch. Example: a set holding one field whose nbtKey is
     * "experience" yields a compound with just schema_version and experience. An empty set is
     * rejected. A key that write does not produce throws IllegalStateException, which means a
     * PlayerRpgField key is out of step with the constants here.
     */
    public static CompoundTag writeDelta(PlayerRpgData data, Set<PlayerRpgField> fields) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(fields, "fields");
        if (fields.isEmpty()) {
            throw new IllegalArgumentException("A player RPG delta must contain at least one field");
        }

        CompoundTag complete = write(data);
        CompoundTag delta = new CompoundTag();
        delta.m_128405_(SCHEMA_VERSION, data.schemaVersion());
        for (PlayerRpgField field : fields) {
            Tag value = complete.m_128423_(field.nbtKey());
            if (value == null) {
                throw new IllegalStateException("Missing encoded player RPG field " + field.nbtKey());
            }
            delta.m_128365_(field.nbtKey(), value.m_6426_());
        }
        return delta;
    }

    /**
     * Instead of patching currentData, this encodes it fully, overwrites each listed key with the
     * delta's value and decodes the result through read. The returned object is therefore new and
     * goes through the same id parsing as a load. Delta keys not in fields are ignored, and a
     * listed key missing from the delta throws.
     */
    public static PlayerRpgData applyDelta(PlayerRpgData currentData, Set<PlayerRpgField> fields, CompoundTag delta) {
        Objects.requireNonNull(currentData, "currentData");
        Objects.requireNonNull(fields, "fields");
        Objects.requireNonNull(delta, "delta");
        if (fields.isEmpty()) {
            throw new IllegalArgumentException("A player RPG delta must contain at least one field");
        }
        // Deltas are never migrated. Only the current schema is accepted, whatever the sender's
        // version was.
        if (PlayerRpgDataMigrations.storedVersion(delta) != PlayerRpgData.CURRENT_SCHEMA_VERSION) {
            throw new IllegalArgumentException("Player RPG delta schema does not match this client");
        }

        // The merged compound carries currentData's own schema version, which read hands to
        // upgradeToCurrent.
        CompoundTag merged = write(currentData);
        for (PlayerRpgField field : fields) {
            Tag value = delta.m_128423_(field.nbtKey());
            if (value == null) {
                throw new IllegalArgumentException("Player RPG delta omitted field " + field.nbtKey());
            }
            merged.m_128365_(field.nbtKey(), value.m_6426_());
        }
        return read(merged);
    }

    /**
     * Each map entry becomes an {id, value} compound with the id written via toString so parseId
     * can read it back. writeLongMap differs only in storing the value as a long.
     */
    private static ListTag writeIntegerMap(Map<ResourceLocation, Integer> values) {
        ListTag list = new ListTag();
        values.forEach((id, value) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_(ID, id.toString());
            entry.m_128405_(VALUE, value);
            list.add(entry);
        });
        return list;
    }

    private static ListTag writeLongMap(Map<ResourceLocation, Long> values) {
        ListTag list = new ListTag();
        values.forEach((id, value) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_(ID, id.toString());
            entry.m_128356_(VALUE, value);
            list.add(entry);
        });
        return list;
    }

    /**
     * Sets are plain lists of id strings, read back by readIdSet.
     */
    private static ListTag writeIdSet(Set<ResourceLocation> values) {
        ListTag list = new ListTag();
        values.forEach(id -> list.add(StringTag.m_129297_(id.toString())));
        return list;
    }

    /**
     * Reads the layout written by writeIntegerMap. Entries whose id fails parseId are skipped, and
     * the rest still reach the consumer in list order.
     */
    private static void readIntegerMap(ListTag list, IntegerEntryConsumer consumer) {
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entry = list.m_128728_(index);
            parseId(entry.m_128461_(ID)).ifPresent(id -> consumer.accept(id, entry.m_128451_(VALUE)));
        }
    }

    /**
     * Same as readIntegerMap, but the value is read as a long to match writeLongMap.
     */
    private static void readLongMap(ListTag list, LongEntryConsumer consumer) {
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entry = list.m_128728_(index);
            parseId(entry.m_128461_(ID)).ifPresent(id -> consumer.accept(id, entry.m_128454_(VALUE)));
        }
    }

    private static void readIdSet(ListTag list, IdConsumer consumer) {
        for (int index = 0; index < list.size(); index++) {
            parseId(list.m_128778_(index)).ifPresent(consumer::accept);
        }
    }

    /**
     * A quest is skipped entirely, objectives and rewards included, when its id fails to parse or
     * getOrCreateQuest returns empty. A missing completion day reads as -1 and an unrecognised
     * source as UNKNOWN, the same defaults the migrations store.
     */
    private static void readQuests(ListTag list, PlayerRpgData data) {
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entry = list.m_128728_(index);
            parseId(entry.m_128461_(ID)).flatMap(data::getOrCreateQuest).ifPresent(progress -> {
                progress.setStatus(parseQuestStatus(entry.m_128461_(STATUS)));
                progress.setCompletionCount(entry.m_128451_(COMPLETION_COUNT));
                progress.setCompletionDayTime(entry.m_128425_(COMPLETION_DAY_TIME, Tag.TAG_ANY_NUMERIC)
                        ? entry.m_128454_(COMPLETION_DAY_TIME)
                        : -1L);
                progress.setCompletionSource(
                        parseCompletionSource(entry.m_128461_(COMPLETION_SOURCE)));
                ListTag objectives = entry.m_128437_(OBJECTIVES, Tag.TAG_COMPOUND);
                for (int objectiveIndex = 0; objectiveIndex < objectives.size(); objectiveIndex++) {
                    CompoundTag objective = objectives.m_128728_(objectiveIndex);
                    parseId(objective.m_128461_(ID)).ifPresent(objectiveId ->
                            progress.setObjectiveProgress(objectiveId, objective.m_128454_(VALUE)));
                }
                ListTag deliveredItemRewards = entry.m_128437_(DELIVERED_ITEM_REWARDS, Tag.TAG_STRING);
                for (int rewardIndex = 0; rewardIndex < deliveredItemRewards.size(); rewardIndex++) {
                    parseId(deliveredItemRewards.m_128778_(rewardIndex))
                            .ifPresent(progress::markItemRewardDelivered);
                }
            });
        }
    }

    /**
     * An empty or unrecognised name makes valueOf throw IllegalArgumentException, which is caught
     * here.
     */
    private static QuestProgress.Status parseQuestStatus(String value) {
        try {
            return QuestProgress.Status.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            // An unknown status must not make the character unloadable; keep the quest as active.
            return QuestProgress.Status.ACTIVE;
        }
    }

    /**
     * Unknown or empty names map to UNKNOWN, the same marker the five-to-six migration writes for
     * quests saved before sources were recorded.
     */
    private static QuestProgress.CompletionSource parseCompletionSource(String value) {
        try {
            return QuestProgress.CompletionSource.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return QuestProgress.CompletionSource.UNKNOWN;
        }
    }

    private static Optional<ResourceLocation> parseId(String value) {
        // A corrupted or hand-edited id must not make the character unloadable. Only that entry is
        // skipped; all other entries are still read.
        return Optional.ofNullable(ResourceLocation.m_135820_(value));
    }

    /**
     * Each consumer serves one reader: this one readIntegerMap, LongEntryConsumer readLongMap, and
     * IdConsumer readIdSet.
     */
    @FunctionalInterface
    private interface IntegerEntryConsumer {
        void accept(ResourceLocation id, int value);
    }

    @FunctionalInterface
    private interface LongEntryConsumer {
        void accept(ResourceLocation id, long value);
    }

    @FunctionalInterface
    private interface IdConsumer {
        void accept(ResourceLocation id);
    }
}
