/*
 * Defines one collection profile: discoveries that pay experience for any item in a set, and at
 * most one mastery per mining, harvesting or fishing type whose milestones pay experience as a
 * gathering counter grows. The constructor indexes discoveries by ID and by item, and masteries by
 * ID and by type, and rejects any overlap. It keeps only immutable copies of these maps. Callers
 * find the discovery for an item or the mastery for a type, then use the mastery's methods to work
 * out what a change in the counter should pay.
 */
package com.alrinia.marshalscharge.rpg.definition;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class RpgCollectionProfileDefinition {
    public enum MasteryType {
        MINING("mining"), HARVESTING("harvesting"), FISHING("fishing");
        private final String serializedName;
        MasteryType(String serializedName) { this.serializedName = serializedName; }
        public String serializedName() { return serializedName; }
        /**
         * Scans the three constants with an exact, case-sensitive match; an unknown name throws
         * IllegalArgumentException, which the parser turns into a JSON error that carries the
         * field path.
         */
        public static MasteryType fromSerializedName(String serializedName) {
            for (MasteryType type : values()) if (type.serializedName.equals(serializedName)) return type;
            throw new IllegalArgumentException("Unknown mastery type '" + serializedName + "'");
        }
    }

    public record Discovery(ResourceLocation id, Set<ResourceLocation> itemIds, int experience) {
        public Discovery {
            // The item set is stored as an immutable copy, so later changes to the caller's set do
            // not reach the record; an empty set or non-positive experience is rejected.
            id = Objects.requireNonNull(id, "id"); itemIds = Set.copyOf(new LinkedHashSet<>(Objects.requireNonNull(itemIds, "itemIds")));
            if (itemIds.isEmpty() || experience <= 0) throw new IllegalArgumentException("Discovery requires items and positive experience");
        }
    }

    public record Milestone(ResourceLocation id, long requiredCount, int experience) {
        public Milestone {
            id = Objects.requireNonNull(id, "id");
            // A positive required count also keeps maximumRewardedCount above zero, so the
            // division in targetExperiencePaid never divides by zero.
            if (requiredCount <= 0L || experience <= 0) throw new IllegalArgumentException("Milestone count and experience must be positive");
        }
    }

    public record Mastery(ResourceLocation id, MasteryType type, Set<ResourceLocation> blockIds,
                          boolean denySilkTouch, List<Milestone> milestones) {
        public Mastery {
            id = Objects.requireNonNull(id, "id"); type = Objects.requireNonNull(type, "type");
            blockIds = Set.copyOf(new LinkedHashSet<>(Objects.requireNonNull(blockIds, "blockIds")));
            milestones = List.copyOf(Objects.requireNonNull(milestones, "milestones"));
            // Rejecting an empty list keeps the last-element lookup in maximumRewardedCount valid.
            if (milestones.isEmpty()) throw new IllegalArgumentException("Mastery requires milestones");
        }
        /**
         * Keeps, in list order, the milestones whose count lies in the range (previous, current]
         * and whose ID is not in paid; with counts 10 and 50, previous 9 and current 50 gives
         * both, previous 10 gives only the 50, and current at or below previous gives none.
         */
        public List<Milestone> newlyReached(long previous, long current, Set<ResourceLocation> paid) {
            return milestones.stream().filter(m -> m.requiredCount() > previous && m.requiredCount() <= current
                    && !paid.contains(m.id())).toList();
        }

        /** Total experience of all milestones. */
        public long experienceBudget() {
            // addExact throws ArithmeticException instead of wrapping if the total overflows a
            // long.
            long total = 0L;
            for (Milestone milestone : milestones) total = Math.addExact(total, milestone.experience());
            return total;
        }

        /** Required count of the final milestone. */
        public long maximumRewardedCount() {
            // Takes the last element, which holds the largest count when milestones are in
            // increasing order, as the parser builds them.
            return milestones.get(milestones.size() - 1).requiredCount();
        }

        /**
         * Returns the cumulative experience that should have been paid for the given counter, scaled
         * linearly over the budget and saturating at the final milestone.
         */
        public long targetExperiencePaid(long count) {
            // Example with milestones 10 (5 xp) and 50 (15 xp): the budget is 20 and the maximum
            // is 50; count 25 gives 25*20/50 = 10, count 80 is capped to 50 and gives 20, a
            // negative count gives 0, and count 1 gives 20/50, which truncates to 0; multiplyExact
            // throws on overflow.
            long cappedCount = Math.max(0L, Math.min(count, maximumRewardedCount()));
            return Math.multiplyExact(cappedCount, experienceBudget()) / maximumRewardedCount();
        }

        /** Sums the experience of the milestones already paid. */
        public long legacyExperiencePaid(Set<ResourceLocation> paidMilestones) {
            // Paid IDs that match no milestone of this mastery are ignored.
            Objects.requireNonNull(paidMilestones, "paidMilestones");
            return milestones.stream()
                    .filter(m -> paidMilestones.contains(m.id()))
                    .mapToLong(Milestone::experience)
                    .sum();
        }
    }

    private final ResourceLocation id;
    private final Map<ResourceLocation, Discovery> discoveries;
    /**
     * Maps each item ID to the ID of the one discovery that lists it; discoveryForItem resolves
     * that ID through discoveries.
     */
    private final Map<ResourceLocation, ResourceLocation> discoveryByItem;
    private final Map<ResourceLocation, Mastery> masteries;
    /**
     * Holds at most one mastery per type, enforced in the constructor.
     */
    private final Map<MasteryType, Mastery> masteryByType;

    public RpgCollectionProfileDefinition(ResourceLocation id, List<Discovery> discoveries, List<Mastery> masteries) {
        this.id = Objects.requireNonNull(id, "id");
        Objects.requireNonNull(discoveries, "discoveries"); Objects.requireNonNull(masteries, "masteries");
        Map<ResourceLocation, Discovery> discoveryMap = new LinkedHashMap<>();
        Map<ResourceLocation, ResourceLocation> itemMap = new LinkedHashMap<>();
        for (Discovery discovery : discoveries) {
            // put returns the earlier value for the key, so a non-null result means the ID was
            // already used, and the constructor throws at the first duplicate.
            if (discoveryMap.put(discovery.id(), discovery) != null)
                throw new IllegalArgumentException("Duplicate discovery ID " + discovery.id());
            for (ResourceLocation item : discovery.itemIds()) {
                // The same put check across discoveries ensures that each item belongs to only one
                // discovery.
                ResourceLocation previous = itemMap.put(item, discovery.id());
                if (previous != null) throw new IllegalArgumentException(
                        "Item " + item + " belongs to discoveries " + previous + " and " + discovery.id());
            }
        }
        Map<ResourceLocation, Mastery> masteryMap = new LinkedHashMap<>();
        Map<MasteryType, Mastery> typeMap = new LinkedHashMap<>();
        for (Mastery mastery : masteries) {
            if (masteryMap.put(mastery.id(), mastery) != null)
                throw new IllegalArgumentException("Duplicate mastery ID " + mastery.id());
            // A second mastery of the same type is rejected even when its ID differs.
            if (typeMap.put(mastery.type(), mastery) != null)
                throw new IllegalArgumentException("Duplicate mastery type " + mastery.type().serializedName());
        }
        // The accessors hand out these immutable copies directly.
        this.discoveries = Map.copyOf(discoveryMap); this.discoveryByItem = Map.copyOf(itemMap);
        this.masteries = Map.copyOf(masteryMap); this.masteryByType = Map.copyOf(typeMap);
    }

    public ResourceLocation id() { return id; }
    public Map<ResourceLocation, Discovery> discoveries() { return discoveries; }
    public Map<ResourceLocation, Mastery> masteries() { return masteries; }
    public Optional<Discovery> discoveryForItem(ResourceLocation item) {
        ResourceLocation discoveryId = discoveryByItem.get(Objects.requireNonNull(item, "itemId"));
        // Empty when no discovery lists the item; a null item throws.
        return Optional.ofNullable(discoveryId == null ? null : discoveries.get(discoveryId));
    }
    public Optional<Mastery> mastery(MasteryType type) {
        return Optional.ofNullable(masteryByType.get(Objects.requireNonNull(type, "type")));
    }
    public long discoveryBudget() { return discoveries.values().stream().mapToLong(Discovery::experience).sum(); }
    public long masteryBudget() {
        // Adds up milestone experience across every mastery, which equals the sum of each
        // mastery's experienceBudget.
        return masteries.values().stream().flatMap(m -> m.milestones().stream())
                .mapToLong(Milestone::experience).sum();
    }
}
