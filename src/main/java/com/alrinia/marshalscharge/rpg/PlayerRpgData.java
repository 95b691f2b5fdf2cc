/*
 * Holds one player's saved RPG state: class choice, progression counters, stat and resource maps,
 * ability unlocks and loadout, cooldowns, quest progress, story and collection receipts, gathering
 * tallies and a per-day Dordrict trade ledger. Numeric setters clamp their input, and the writers
 * for counted maps share one pattern: non-positive values delete the key, existing keys can always
 * be replaced, and new keys are refused once the cap is reached. Readers get unmodifiable views,
 * except QuestProgress objects, which are handed out live and edited in place. resolveReferences
 * checks stored ids against an RpgDefinitionLookup without changing the data, and copyFrom
 * overwrites all mutable state from another profile.
 */
package com.alrinia.marshalscharge.rpg;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Player RPG profile. The mutable collections are exposed only as unmodifiable
 * views, and all writes go through bounded methods so stored maps and counters
 * stay within {@link PlayerRpgDataLimits}.
 */
public final class PlayerRpgData {
    /**
     * schemaVersion() returns this constant directly, so every instance reports the current
     * version.
     */
    public static final int CURRENT_SCHEMA_VERSION = 10;
    /**
     * Sentinel class id: new profiles start with it, hasSelectedClass treats only this value as no
     * choice, and setClassId accepts it, so passing it back clears a selection.
     */
    public static final ResourceLocation NO_CLASS_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "unassigned"));

    private final int schemaVersion = CURRENT_SCHEMA_VERSION;
    private ResourceLocation classId = NO_CLASS_ID;
    private boolean startingKitClaimed;
    private long experience;
    /**
     * Starts at 1, the lowest value setLevel can store.
     */
    private int level = 1;
    private int unspentStatPoints;
    private int levelStatPointsAwarded;
    private final Map<ResourceLocation, Integer> allocatedStats = new LinkedHashMap<>();
    private final Map<ResourceLocation, Integer> resourceAmounts = new LinkedHashMap<>();
    private final Set<ResourceLocation> unlockedAbilities = new LinkedHashSet<>();
    /**
     * Slot number to ability id; setAbilitySlot only admits slots 0 to 31 and abilities already
     * unlocked, and lockAbility deletes any slot bound to the ability it locks.
     */
    private final Map<Integer, ResourceLocation> abilityLoadout = new LinkedHashMap<>();
    /**
     * Remaining ticks per cooldown id; decrementCooldowns subtracts elapsed time and removes
     * entries that reach zero.
     */
    private final Map<ResourceLocation, Integer> cooldowns = new LinkedHashMap<>();
    private final Map<ResourceLocation, QuestProgress> quests = new LinkedHashMap<>();
    private final Set<ResourceLocation> storyReceipts = new LinkedHashSet<>();
    private final Set<ResourceLocation> collectionDiscoveries = new LinkedHashSet<>();
    private final Map<ResourceLocation, Long> gatheringCounts = new LinkedHashMap<>();
    private final Set<ResourceLocation> gatheringMilestones = new LinkedHashSet<>();
    private final Map<ResourceLocation, Long> gatheringExperiencePaid = new LinkedHashMap<>();
    /**
     * Day that dordrictTradeUses belongs to; starting at Long.MIN_VALUE makes the first
     * prepareDordrictTradeDay call for any other day take the reset path.
     */
    private long dordrictTradeDay = Long.MIN_VALUE;
    /**
     * Use counts per item for dordrictTradeDay only; switching days clears them.
     */
    private final Map<ResourceLocation, Integer> dordrictTradeUses = new LinkedHashMap<>();

    public int schemaVersion() {
        return CURRENT_SCHEMA_VERSION;
    }

    public ResourceLocation classId() {
        return classId;
    }

    public void setClassId(ResourceLocation classId) {
        this.classId = Objects.requireNonNull(classId, "classId");
    }

    public boolean hasSelectedClass() {
        return !NO_CLASS_ID.equals(classId);
    }

    public boolean startingKitClaimed() {
        return startingKitClaimed;
    }

    public void setStartingKitClaimed(boolean startingKitClaimed) {
        this.startingKitClaimed = startingKitClaimed;
    }

    public long experience() {
        return experience;
    }

    public void setExperience(long experience) {
        this.experience = PlayerRpgDataLimits.clamp(experience, 0,
                PlayerRpgDataLimits.MAX_STORED_EXPERIENCE);
    }

    public int level() {
        return level;
    }

    /**
     * Out-of-range input is pulled to the nearest bound: 0 becomes 1 and 150 becomes 100.
     */
    public void setLevel(int level) {
        this.level = PlayerRpgDataLimits.clamp(level,
                1, PlayerRpgDataLimits.MAX_STORED_LEVEL);
    }

    public int unspentStatPoints() {
        return unspentStatPoints;
    }

    public void setUnspentStatPoints(int unspentStatPoints) {
        this.unspentStatPoints = PlayerRpgDataLimits.clamp(unspentStatPoints, 0,
                PlayerRpgDataLimits.MAX_UNSPENT_STAT_POINTS);
    }

    public int levelStatPointsAwarded() {
        return levelStatPointsAwarded;
    }

    public void setLevelStatPointsAwarded(int levelStatPointsAwarded) {
        this.levelStatPointsAwarded = PlayerRpgDataLimits.clamp(levelStatPointsAwarded, 0,
                PlayerRpgDataLimits.MAX_LEVEL_STAT_POINTS_AWARDED);
    }

    public Map<ResourceLocation, Integer> allocatedStats() {
        return Collections.unmodifiableMap(allocatedStats);
    }

    /**
     * Zero or negative points remove the stat and report true; a new stat is refused with false
     * once 256 are stored, while an existing one is always updated, capped at 1,000,000.
     */
    public boolean setAllocatedStat(ResourceLocation statId, int points) {
        return putBoundedNonNegative(allocatedStats, statId, points,
                PlayerRpgDataLimits.MAX_POINTS_PER_STAT, PlayerRpgDataLimits.MAX_STAT_ENTRIES);
    }

    public Map<ResourceLocation, Integer> resourceAmounts() {
        return Collections.unmodifiableMap(resourceAmounts);
    }

    public boolean setResourceAmount(ResourceLocation resourceId, int amount) {
        return putBoundedNonNegative(resourceAmounts, resourceId, amount,
                PlayerRpgDataLimits.MAX_CLASS_RESOURCE_AMOUNT,
                PlayerRpgDataLimits.MAX_RESOURCE_ENTRIES);
    }

    public Set<ResourceLocation> unlockedAbilities() {
        return Collections.unmodifiableSet(unlockedAbilities);
    }

    /**
     * False for an id already unlocked or when 512 are stored, so true always means a new entry.
     */
    public boolean unlockAbility(ResourceLocation abilityId) {
        Objects.requireNonNull(abilityId, "abilityId");
        if (unlockedAbilities.contains(abilityId)) {
            return false;
        }
        if (unlockedAbilities.size() >= PlayerRpgDataLimits.MAX_UNLOCKED_ABILITIES) {
            return false;
        }
        return unlockedAbilities.add(abilityId);
    }

    public boolean lockAbility(ResourceLocation abilityId) {
        Objects.requireNonNull(abilityId, "abilityId");
        // Unbinds every slot holding this ability before locking it, so the loadout never keeps a
        // locked ability; removeIf on the values view deletes the map entries, and this runs even
        // when the ability was not unlocked.
        abilityLoadout.values().removeIf(abilityId::equals);
        return unlockedAbilities.remove(abilityId);
    }

    public Map<Integer, ResourceLocation> abilityLoadout() {
        return Collections.unmodifiableMap(abilityLoadout);
    }

    /**
     * Replaces whatever the slot held, and nothing stops one ability occupying several slots;
     * slots outside 0 to 31 or abilities not unlocked give false and leave the loadout unchanged.
     */
    public boolean setAbilitySlot(int slot, ResourceLocation abilityId) {
        Objects.requireNonNull(abilityId, "abilityId");
        if (slot < 0 || slot >= PlayerRpgDataLimits.MAX_ABILITY_LOADOUT_SLOTS
                || !unlockedAbilities.contains(abilityId)) {
            return false;
        }
        abilityLoadout.put(slot, abilityId);
        return true;
    }

    public void clearAbilitySlot(int slot) {
        // An empty or out-of-range slot is a no-op.
        abilityLoadout.remove(slot);
    }

    public Map<ResourceLocation, Integer> cooldowns() {
        return Collections.unmodifiableMap(cooldowns);
    }

    public boolean setCooldown(ResourceLocation cooldownId, int remainingTicks) {
        return putBoundedNonNegative(cooldowns, cooldownId, remainingTicks,
                PlayerRpgDataLimits.MAX_COOLDOWN_TICKS,
                PlayerRpgDataLimits.MAX_COOLDOWN_ENTRIES);
    }

    /**
     * Ages persisted cooldowns and drops those that reach zero. Returns
     * {@code false} only when there were no cooldowns to age.
     */
    public boolean decrementCooldowns(int elapsedTicks) {
        // Zero or negative elapsed time is rejected rather than ignored.
        if (elapsedTicks < 1) {
            throw new IllegalArgumentException("elapsedTicks must be positive");
        }
        if (cooldowns.isEmpty()) {
            return false;
        }
        Iterator<Map.Entry<ResourceLocation, Integer>> iterator = cooldowns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ResourceLocation, Integer> entry = iterator.next();
            // Subtracts and floors at zero: 100 remaining minus 20 elapsed stores 80, while 30
            // minus 50 gives 0 and the entry is dropped.
            int remaining = Math.max(0, entry.getValue() - elapsedTicks);
            if (remaining == 0) {
                // Removal goes through the iterator; removing from the map directly during the
                // loop would throw ConcurrentModificationException.
                iterator.remove();
            } else {
                // setValue writes through to the map entry without changing iteration order.
                entry.setValue(remaining);
            }
        }
        return true;
    }

    public Map<ResourceLocation, QuestProgress> quests() {
        return Collections.unmodifiableMap(quests);
    }

    public Optional<QuestProgress> quest(ResourceLocation questId) {
        Objects.requireNonNull(questId, "questId");
        return Optional.ofNullable(quests.get(questId));
    }

    /**
     * Returns the stored instance itself, so the caller's edits change this profile directly; a
     * new quest starts from QuestProgress defaults, and empty means 2048 quests are already stored
     * and this id is not among them.
     */
    public Optional<QuestProgress> getOrCreateQuest(ResourceLocation questId) {
        Objects.requireNonNull(questId, "questId");
        QuestProgress existing = quests.get(questId);
        if (existing != null) {
            return Optional.of(existing);
        }
        if (quests.size() >= PlayerRpgDataLimits.MAX_QUEST_ENTRIES) {
            return Optional.empty();
        }
        QuestProgress created = new QuestProgress();
        quests.put(questId, created);
        return Optional.of(created);
    }

    public void removeQuest(ResourceLocation questId) {
        // Unknown ids are ignored.
        quests.remove(Objects.requireNonNull(questId, "questId"));
    }

    public Set<ResourceLocation> storyReceipts() {
        return Collections.unmodifiableSet(storyReceipts);
    }

    public boolean hasStoryReceipt(ResourceLocation storyId) {
        return storyReceipts.contains(Objects.requireNonNull(storyId, "storyId"));
    }

    /**
     * True only when the id is newly stored; duplicates and a full set of 512 both give false, and
     * recordCollectionDiscovery and recordGatheringMilestone follow the same rule with their own
     * caps.
     */
    public boolean recordStoryReceipt(ResourceLocation storyId) {
        Objects.requireNonNull(storyId, "storyId");
        if (storyReceipts.contains(storyId)
                || storyReceipts.size() >= PlayerRpgDataLimits.MAX_STORY_RECEIPTS) {
            return false;
        }
        return storyReceipts.add(storyId);
    }

    public Set<ResourceLocation> collectionDiscoveries() {
        return Collections.unmodifiableSet(collectionDiscoveries);
    }

    public boolean hasCollectionDiscovery(ResourceLocation discoveryId) {
        return collectionDiscoveries.contains(Objects.requireNonNull(discoveryId, "discoveryId"));
    }

    public boolean recordCollectionDiscovery(ResourceLocation discoveryId) {
        Objects.requireNonNull(discoveryId, "discoveryId");
        if (collectionDiscoveries.contains(discoveryId)
                || collectionDiscoveries.size() >= PlayerRpgDataLimits.MAX_COLLECTION_DISCOVERIES) {
            return false;
        }
        return collectionDiscoveries.add(discoveryId);
    }

    public Map<ResourceLocation, Long> gatheringCounts() {
        return Collections.unmodifiableMap(gatheringCounts);
    }

    public long gatheringCount(ResourceLocation masteryId) {
        // Absent masteries read as 0, matching setGatheringCount deleting zero or negative counts.
        return gatheringCounts.getOrDefault(Objects.requireNonNull(masteryId, "masteryId"), 0L);
    }

    public boolean setGatheringCount(ResourceLocation masteryId, long count) {
        Objects.requireNonNull(masteryId, "masteryId");
        // Same rules as putBoundedNonNegative but for long values: non-positive counts delete the
        // entry, new ids are refused beyond 64, and stored counts are capped, so 5,000,000,000 is
        // saved as 1,000,000,000.
        if (count <= 0) {
            gatheringCounts.remove(masteryId);
            return true;
        }
        if (!gatheringCounts.containsKey(masteryId)
                && gatheringCounts.size() >= PlayerRpgDataLimits.MAX_GATHERING_ENTRIES) {
            return false;
        }
        gatheringCounts.put(masteryId, PlayerRpgDataLimits.clamp(count, 0,
                PlayerRpgDataLimits.MAX_GATHERING_COUNT));
        return true;
    }

    public Set<ResourceLocation> gatheringMilestones() {
        return Collections.unmodifiableSet(gatheringMilestones);
    }

    public boolean hasGatheringMilestone(ResourceLocation milestoneId) {
        return gatheringMilestones.contains(Objects.requireNonNull(milestoneId, "milestoneId"));
    }

    public boolean recordGatheringMilestone(ResourceLocation milestoneId) {
        Objects.requireNonNull(milestoneId, "milestoneId");
        if (gatheringMilestones.contains(milestoneId)
                || gatheringMilestones.size() >= PlayerRpgDataLimits.MAX_GATHERING_MILESTONE_RECEIPTS) {
            return false;
        }
        return gatheringMilestones.add(milestoneId);
    }

    public Map<ResourceLocation, Long> gatheringExperiencePaid() {
        return Collections.unmodifiableMap(gatheringExperiencePaid);
    }

    public long gatheringExperiencePaid(ResourceLocation masteryId) {
        return gatheringExperiencePaid.getOrDefault(Objects.requireNonNull(masteryId, "masteryId"), 0L);
    }

    /**
     * Mirrors setGatheringCount on its own map, with the same 64-entry cap and a ceiling of
     * 1,000,000,000.
     */
    public boolean setGatheringExperiencePaid(ResourceLocation masteryId, long experiencePaid) {
        Objects.requireNonNull(masteryId, "masteryId");
        if (experiencePaid <= 0) {
            gatheringExperiencePaid.remove(masteryId);
            return true;
        }
        if (!gatheringExperiencePaid.containsKey(masteryId)
                && gatheringExperiencePaid.size() >= PlayerRpgDataLimits.MAX_GATHERING_ENTRIES) {
            return false;
        }
        gatheringExperiencePaid.put(masteryId, PlayerRpgDataLimits.clamp(experiencePaid, 0,
                PlayerRpgDataLimits.MAX_GATHERING_EXPERIENCE_PAID));
        return true;
    }

    public long dordrictTradeDay() {
        return dordrictTradeDay;
    }

    public Map<ResourceLocation, Integer> dordrictTradeUses() {
        return Collections.unmodifiableMap(dordrictTradeUses);
    }

    public int dordrictTradeUses(long day, ResourceLocation itemId) {
        Objects.requireNonNull(itemId, "itemId");
        // Counts recorded for another day read as 0 without clearing the ledger; only writes reset
        // it.
        return dordrictTradeDay == day ? dordrictTradeUses.getOrDefault(itemId, 0) : 0;
    }

    /**
     * Makes the stored trade ledger describe the requested day, dropping counts
     * recorded for any other day. Returns whether stale counts were cleared.
     */
    public boolean prepareDordrictTradeDay(long day) {
        if (dordrictTradeDay == day) {
            return false;
        }
        // Only one day is kept, so moving to a new day and then back does not restore the earlier
        // counts.
        dordrictTradeDay = day;
        dordrictTradeUses.clear();
        return true;
    }

    public boolean setDordrictTradeUses(long day, ResourceLocation itemId, int uses) {
        Objects.requireNonNull(itemId, "itemId");
        // Resets the ledger first whenever the day differs, so writing for an older day discards
        // the counts of the day stored before.
        prepareDordrictTradeDay(day);
        // Zero or negative uses delete the item and report true even if it was absent.
        if (uses <= 0) {
            dordrictTradeUses.remove(itemId);
            return true;
        }
        if (!dordrictTradeUses.containsKey(itemId)
                && dordrictTradeUses.size() >= PlayerRpgDataLimits.MAX_DORDRICT_TRADE_ENTRIES) {
            return false;
        }
        dordrictTradeUses.put(itemId, PlayerRpgDataLimits.clamp(uses, 0,
                PlayerRpgDataLimits.MAX_DORDRICT_TRADE_USES));
        return true;
    }

    /**
     * Increments today's use count only when the caller's ceiling still
     * permits another use and the bounded ledger has storage.
     */
    public boolean recordDordrictTrade(long day, ResourceLocation itemId, int maximumUses) {
        Objects.requireNonNull(itemId, "itemId");
        // The ceiling must lie in 1 to 64, the stored per-item maximum, so current + 1 never
        // exceeds the clamp in setDordrictTradeUses.
        if (maximumUses < 1 || maximumUses > PlayerRpgDataLimits.MAX_DORDRICT_TRADE_USES) {
            throw new IllegalArgumentException(
                    "maximumUses is outside the saved-data boundary");
        }
        prepareDordrictTradeDay(day);
        // Read after the day switch, so a count from a previous day is not carried over.
        int current = dordrictTradeUses.getOrDefault(itemId, 0);
        if (current >= maximumUses) {
            return false;
        }
        // Delegates the write, whose own day check is now a no-op; false here means a new item met
        // the 16-entry cap. Example: with maximumUses 3, a stored 2 becomes 3 and returns true,
        // and the next call sees 3 and returns false.
        return setDordrictTradeUses(day, itemId, current + 1);
    }

    /**
     * Separates stored references from live availability. An unselected or
     * unknown class resolves to an empty class, and ability unlocks, loadout
     * bindings and quests whose definitions no longer exist are omitted from
     * the returned view.
     */
    public ResolvedRpgReferences resolveReferences(RpgDefinitionLookup definitions) {
        Objects.requireNonNull(definitions, "definitions");
        // The class resolves only when one is selected and the lookup knows it; short-circuiting
        // keeps the sentinel id from ever reaching hasClass.
        Optional<ResourceLocation> resolvedClass = hasSelectedClass() && definitions.hasClass(classId)
                ? Optional.of(classId) : Optional.empty();

        Set<ResourceLocation> resolvedAbilities = new LinkedHashSet<>();
        unlockedAbilities.stream().filter(definitions::hasAbility).forEach(resolvedAbilities::add);
        Map<Integer, ResourceLocation> resolvedLoadout = new LinkedHashMap<>();
        // A binding survives only if its ability is both unlocked and defined, because it is
        // checked against the already filtered set rather than the lookup.
        abilityLoadout.forEach((slot, abilityId) -> {
            if (resolvedAbilities.contains(abilityId)) {
                resolvedLoadout.put(slot, abilityId);
            }
        });

        Set<ResourceLocation> resolvedQuests = new LinkedHashSet<>();
        // Quests are kept by id alone; their status and progress play no part.
        quests.keySet().stream().filter(definitions::hasQuest).forEach(resolvedQuests::add);
        return new ResolvedRpgReferences(resolvedClass, resolvedAbilities, resolvedLoadout, resolvedQuests);
    }

    /**
     * Replaces all mutable state with the source's values as stored, without applying limits
     * again; each collection is cleared before refilling, so keys absent from the source do not
     * survive.
     */
    public void copyFrom(PlayerRpgData source) {
        Objects.requireNonNull(source, "source");
        this.classId = source.classId;
        this.startingKitClaimed = source.startingKitClaimed;
        this.experience = source.experience;
        this.level = source.level;
        this.unspentStatPoints = source.unspentStatPoints;
        this.levelStatPointsAwarded = source.levelStatPointsAwarded;

        allocatedStats.clear();
        allocatedStats.putAll(source.allocatedStats);
        resourceAmounts.clear();
        resourceAmounts.putAll(source.resourceAmounts);
        unlockedAbilities.clear();
        unlockedAbilities.addAll(source.unlockedAbilities);
        abilityLoadout.clear();
        abilityLoadout.putAll(source.abilityLoadout);
        cooldowns.clear();
        cooldowns.putAll(source.cooldowns);
        quests.clear();
        // Each quest gets a fresh QuestProgress filled by its copyFrom, so later edits to a quest
        // in either profile do not reach the other.
        source.quests.forEach((questId, sourceProgress) -> {
            QuestProgress copiedProgress = new QuestProgress();
            copiedProgress.copyFrom(sourceProgress);
            quests.put(questId, copiedProgress);
        });
        storyReceipts.clear();
        storyReceipts.addAll(source.storyReceipts);
        collectionDiscoveries.clear();
        collectionDiscoveries.addAll(source.collectionDiscoveries);
        gatheringCounts.clear();
        gatheringCounts.putAll(source.gatheringCounts);
        gatheringMilestones.clear();
        gatheringMilestones.addAll(source.gatheringMilestones);
        gatheringExperiencePaid.clear();
        gatheringExperiencePaid.putAll(source.gatheringExperiencePaid);
        dordrictTradeDay = source.dordrictTradeDay;
        dordrictTradeUses.clear();
        dordrictTradeUses.putAll(source.dordrictTradeUses);
    }

    /**
     * Shared writer for the integer maps: a value of 0 or below removes the key and returns true;
     * a new key is refused with false once maximumEntries are stored; otherwise the value is
     * capped, e.g. 2,000,000 against a maximum of 1,000,000 stores 1,000,000.
     */
    private static boolean putBoundedNonNegative(Map<ResourceLocation, Integer> values,
            ResourceLocation id, int value, int maximumValue, int maximumEntries) {
        Objects.requireNonNull(id, "id");
        if (value <= 0) {
            values.remove(id);
            return true;
        }
        if (!values.containsKey(id) && values.size() >= maximumEntries) {
            return false;
        }
        values.put(id, PlayerRpgDataLimits.clamp(value, 0, maximumValue));
        return true;
    }
}
