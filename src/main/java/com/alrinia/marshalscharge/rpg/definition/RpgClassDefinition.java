/*
 * Immutable description of a player class: display data, starting stats and gear, resource,
 * abilities with their unlock levels, selection-screen previews and weapon families. The canonical
 * constructor copies each collection into an unmodifiable, insertion-ordered form and rejects
 * nulls. It also requires the selection signature to be one of the declared abilities and allows
 * at most four previews with distinct slots and ability IDs. The shorter constructors fill
 * defaults and delegate to it. abilitiesUnlockedAt and unlockLevelFor answer level queries from
 * the unlock milestones.
 */
package com.alrinia.marshalscharge.rpg.definition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record RpgClassDefinition(ResourceLocation id,
                                 DisplayData display,
                                 Map<ResourceLocation, Integer> startingStats,
                                 List<StartingGearEntry> startingGear,
                                 ResourceLocation resourceId,
                                 Set<ResourceLocation> abilityIds,
                                 List<UnlockMilestone> unlocks,
                                 Optional<ResourceLocation> selectionSignatureAbilityId,
                                 List<SelectionAbilityPreview> selectionAbilityPreviews,
                                 Set<ResourceLocation> weaponFamilies,
                                 boolean playerSelectable) {

    /**
     * Caps the number of previews; it also sets the valid preview slot range to 0 through 3, here
     * and in RpgClassDefinitionParser.
     */
    public static final int MAX_SELECTION_ABILITY_PREVIEWS = 4;

    public RpgClassDefinition {
        id = Objects.requireNonNull(id, "id");
        display = Objects.requireNonNull(display, "display");
        startingStats = immutableMap(startingStats, "startingStats");
        startingGear = List.copyOf(Objects.requireNonNull(startingGear, "startingGear"));
        resourceId = Objects.requireNonNull(resourceId, "resourceId");
        abilityIds = immutableSet(abilityIds, "abilityIds");
        unlocks = List.copyOf(Objects.requireNonNull(unlocks, "unlocks"));
        selectionSignatureAbilityId = Objects.requireNonNull(selectionSignatureAbilityId,
                "selectionSignatureAbilityId");
        // Runs after abilityIds has been replaced by its copy, so membership is tested against the
        // validated set.
        if (selectionSignatureAbilityId.isPresent()
                && !abilityIds.contains(selectionSignatureAbilityId.orElseThrow())) {
            throw new IllegalArgumentException(
                    "Selection signature must name a declared class ability: "
                            + selectionSignatureAbilityId.orElseThrow());
        }
        selectionAbilityPreviews = List.copyOf(Objects.requireNonNull(
                selectionAbilityPreviews, "selectionAbilityPreviews"));
        if (selectionAbilityPreviews.size() > MAX_SELECTION_ABILITY_PREVIEWS) {
            throw new IllegalArgumentException(
                    "A class may declare at most four selection ability previews");
        }
        // These sets exist only to catch repeats: add returns false on a second occurrence, e.g.
        // two previews both in slot 2 fail on the second one.
        Set<ResourceLocation> previewIds = new LinkedHashSet<>();
        Set<Integer> previewSlots = new LinkedHashSet<>();
        for (SelectionAbilityPreview preview : selectionAbilityPreviews) {
            Objects.requireNonNull(preview, "selectionAbilityPreviews entry");
            if (!previewIds.add(preview.abilityId())) {
                throw new IllegalArgumentException(
                        "Duplicate selection preview ability " + preview.abilityId());
            }
            if (!previewSlots.add(preview.slot())) {
                throw new IllegalArgumentException(
                        "Duplicate selection preview slot " + preview.slot());
            }
        }
        weaponFamilies = immutableSet(weaponFamilies, "weaponFamilies");
    }

    /**
     * Defaults: no selection signature, no previews, and the class is player-selectable.
     */
    public RpgClassDefinition(ResourceLocation id,
                              DisplayData display,
                              Map<ResourceLocation, Integer> startingStats,
                              List<StartingGearEntry> startingGear,
                              ResourceLocation resourceId,
                              Set<ResourceLocation> abilityIds,
                              List<UnlockMilestone> unlocks,
                              Set<ResourceLocation> weaponFamilies) {
        this(id, display, startingStats, startingGear, resourceId, abilityIds, unlocks,
                Optional.empty(), List.of(), weaponFamilies, true);
    }

    /**
     * Same defaults as above, but the caller supplies the selection signature, which the canonical
     * constructor still checks against abilityIds.
     */
    public RpgClassDefinition(ResourceLocation id,
                              DisplayData display,
                              Map<ResourceLocation, Integer> startingStats,
                              List<StartingGearEntry> startingGear,
                              ResourceLocation resourceId,
                              Set<ResourceLocation> abilityIds,
                              List<UnlockMilestone> unlocks,
                              Optional<ResourceLocation> selectionSignatureAbilityId,
                              Set<ResourceLocation> weaponFamilies) {
        this(id, display, startingStats, startingGear, resourceId, abilityIds, unlocks,
                selectionSignatureAbilityId, List.of(), weaponFamilies, true);
    }

    /**
     * Like the previous constructor but lets the caller mark the class as not player-selectable;
     * previews stay empty.
     */
    public RpgClassDefinition(ResourceLocation id,
                              DisplayData display,
                              Map<ResourceLocation, Integer> startingStats,
                              List<StartingGearEntry> startingGear,
                              ResourceLocation resourceId,
                              Set<ResourceLocation> abilityIds,
                              List<UnlockMilestone> unlocks,
                              Optional<ResourceLocation> selectionSignatureAbilityId,
                              Set<ResourceLocation> weaponFamilies,
                              boolean playerSelectable) {
        this(id, display, startingStats, startingGear, resourceId, abilityIds, unlocks,
                selectionSignatureAbilityId, List.of(), weaponFamilies, playerSelectable);
    }

    /**
     * Collects the abilities of every milestone at or below the level, in milestone order.
     * Example: milestones 1 {a} and 5 {b} give {a} at level 4 and {a, b} at level 5. A level below
     * the first milestone, including zero or negative, gives an empty set.
     */
    public Set<ResourceLocation> abilitiesUnlockedAt(int level) {
        Set<ResourceLocation> result = new LinkedHashSet<>();
        unlocks.stream()
                .filter(unlock -> unlock.level() <= level)
                .forEach(unlock -> result.addAll(unlock.abilityIds()));
        return Collections.unmodifiableSet(result);
    }

    /**
     * Returns the level of the first milestone, in list order, whose list contains the ability;
     * empty if no milestone names it.
     */
    public OptionalInt unlockLevelFor(ResourceLocation abilityId) {
        Objects.requireNonNull(abilityId, "abilityId");
        return unlocks.stream()
                .filter(unlock -> unlock.abilityIds().contains(abilityId))
                .mapToInt(UnlockMilestone::level)
                .findFirst();
    }

    /**
     * LinkedHashMap keeps the source's iteration order; a null key or value fails with the field
     * name in the message.
     */
    private static <K, V> Map<K, V> immutableMap(Map<K, V> source, String name) {
        Objects.requireNonNull(source, name);
        Map<K, V> copy = new LinkedHashMap<>();
        source.forEach((key, value) -> copy.put(
                Objects.requireNonNull(key, name + " key"),
                Objects.requireNonNull(value, name + " value")));
        return Collections.unmodifiableMap(copy);
    }

    /**
     * Same copying rules as immutableMap, for sets: iteration order kept, null elements rejected.
     */
    private static <T> Set<T> immutableSet(Set<T> source, String name) {
        Objects.requireNonNull(source, name);
        Set<T> copy = new LinkedHashSet<>();
        source.forEach(value -> copy.add(Objects.requireNonNull(value, name + " value")));
        return Collections.unmodifiableSet(copy);
    }

    /**
     * Only null checks happen here; the parser is what rejects blank or over-long keys before
     * construction.
     */
    public record DisplayData(String nameKey, String descriptionKey, ResourceLocation icon) {
        public DisplayData {
            nameKey = Objects.requireNonNull(nameKey, "nameKey");
            descriptionKey = Objects.requireNonNull(descriptionKey, "descriptionKey");
            icon = Objects.requireNonNull(icon, "icon");
        }
    }

    /** Static ability metadata for the selection preview. */
    public record SelectionAbilityPreview(ResourceLocation abilityId, String nameKey,
                                          String descriptionKey, String previewDescriptionKey,
                                          ResourceLocation icon, int slot) {
        /**
         * Keys are trimmed and checked for length, and the slot must fall in 0 through 3, matching
         * MAX_SELECTION_ABILITY_PREVIEWS.
         */
        public SelectionAbilityPreview {
            abilityId = Objects.requireNonNull(abilityId, "abilityId");
            nameKey = requiredKey(nameKey, "nameKey");
            descriptionKey = requiredKey(descriptionKey, "descriptionKey");
            previewDescriptionKey = requiredKey(previewDescriptionKey, "previewDescriptionKey");
            icon = Objects.requireNonNull(icon, "icon");
            if (slot < 0 || slot >= MAX_SELECTION_ABILITY_PREVIEWS) {
                throw new IllegalArgumentException("Selection preview slot must be 0 through 3");
            }
        }

        /**
         * Returns the trimmed value, so "  key " is stored as "key"; a value that is empty after
         * trimming or longer than 256 characters is rejected.
         */
        private static String requiredKey(String value, String name) {
            value = Objects.requireNonNull(value, name).trim();
            if (value.isEmpty() || value.length() > 256) {
                throw new IllegalArgumentException(name + " must contain 1 through 256 characters");
            }
            return value;
        }
    }

    /**
     * Count is not range-checked here; RpgClassDefinitionParser requires 1 to 64, and exactly 1
     * for equipment slots.
     */
    public record StartingGearEntry(StartingGearSlot slot, ResourceLocation itemId, int count) {
        public StartingGearEntry {
            slot = Objects.requireNonNull(slot, "slot");
            itemId = Objects.requireNonNull(itemId, "itemId");
        }
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the milestone; the
     * level range and ordering are checked by the parser.
     */
    public record UnlockMilestone(int level, List<ResourceLocation> abilityIds) {
        public UnlockMilestone {
            abilityIds = List.copyOf(new ArrayList<>(Objects.requireNonNull(abilityIds, "abilityIds")));
        }
    }

    /**
     * Each constant carries the lower-case name used for the "slot" field in class JSON.
     */
    public enum StartingGearSlot {
        HEAD("head"),
        CHEST("chest"),
        LEGS("legs"),
        FEET("feet"),
        MAIN_HAND("main_hand"),
        OFF_HAND("off_hand"),
        INVENTORY("inventory");

        private final String serializedName;

        StartingGearSlot(String serializedName) {
            this.serializedName = serializedName;
        }

        public String serializedName() {
            return serializedName;
        }

        /**
         * Linear scan with an exact, case-sensitive match; an unknown name, including null, throws
         * IllegalArgumentException, which the parser rewraps with the entry's index.
         */
        public static StartingGearSlot fromSerializedName(String name) {
            for (StartingGearSlot slot : values()) {
                if (slot.serializedName.equals(name)) {
                    return slot;
                }
            }
            throw new IllegalArgumentException("Unknown starting gear slot '" + name + "'");
        }
    }
}
