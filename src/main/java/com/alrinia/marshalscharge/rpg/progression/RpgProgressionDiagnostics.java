/*
 * Checks a player's stored RPG data against the definitions in RpgDefinitionRegistry and collects
 * every inconsistency as a readable message rather than stopping at the first one. validate runs
 * its checks in a fixed order: level curve, class and resource, stat allocations and point budget,
 * abilities, then quests. validateCollection then appends collection checks to the same list. The
 * messages are wrapped in a ValidationReport, which is valid only when none were added. The player
 * data is only read.
 */
package com.alrinia.marshalscharge.rpg.progression;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgCollectionProfileDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgLevelCurveDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgResourceDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgStatDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class RpgProgressionDiagnostics {
    private RpgProgressionDiagnostics() {
    }

    /**
     * A null data argument fails immediately with a NullPointerException naming "data".
     */
    public static ValidationReport validate(PlayerRpgData data) {
        Objects.requireNonNull(data, "data");
        RpgDefinitionRegistry registry = RpgDefinitionRegistry.instance();
        List<String> issues = new ArrayList<>();

        RpgLevelCurveDefinition curve = registry.findLevelCurve(RpgExperienceService.STANDARD_CURVE_ID).orElse(null);
        if (curve == null) {
            issues.add("standard level curve is unavailable");
        } else {
            // The expected level is computed from experience clamped to the curve maximum. With a
            // cap of 1000 and 1200 stored, the cap issue is reported and the level is compared
            // with the level for 1000.
            int expectedLevel = curve.levelForExperience(Math.min(data.experience(), curve.maximumExperience()));
            if (data.experience() > curve.maximumExperience()) {
                issues.add("experience exceeds the active curve cap");
            }
            if (data.level() != expectedLevel) {
                issues.add("stored level " + data.level() + " should be " + expectedLevel);
            }
        }

        // The budget stays 0 when no class is selected or its definition is missing. Any allocated
        // or unspent points must then be covered by the level-awarded points alone.
        int startingPointBudget = 0;
        if (data.hasSelectedClass()) {
            if (!data.startingKitClaimed()) {
                issues.add("selected class has no starting-kit claim marker");
            }
            Optional<RpgClassDefinition> classDefinition = registry.findClass(data.classId());
            if (classDefinition.isEmpty()) {
                issues.add("selected class definition is missing: " + data.classId());
            } else {
                startingPointBudget = classDefinition.get().startingStats().values()
                        .stream().mapToInt(Integer::intValue).sum();
                ResourceLocation resourceId = classDefinition.get().resourceId();
                Optional<RpgResourceDefinition> resourceDefinition = registry.findResource(resourceId);
                if (resourceDefinition.isEmpty()) {
                    issues.add("selected class resource definition is missing: " + resourceId);
                } else {
                    // A resource with no stored entry counts as 0, so it never exceeds its cap.
                    int storedAmount = data.resourceAmounts().getOrDefault(resourceId, 0);
                    if (storedAmount > resourceDefinition.get().maximumAmount()) {
                        issues.add(resourceId + " amount " + storedAmount + " exceeds cap "
                                + resourceDefinition.get().maximumAmount());
                    }
                }
            }
        } else if (data.startingKitClaimed()) {
            issues.add("unassigned character has a starting-kit claim marker");
        }

        // Stats with missing definitions still count toward the total. Summing into a long keeps
        // large allocations from wrapping around.
        long allocatedTotal = 0L;
        for (Map.Entry<ResourceLocation, Integer> allocation : data.allocatedStats().entrySet()) {
            allocatedTotal += allocation.getValue();
            RpgStatDefinition definition = registry.findStat(allocation.getKey()).orElse(null);
            if (definition == null) {
                issues.add("allocated stat definition is missing: " + allocation.getKey());
            } else if (allocation.getValue() > definition.maxUsefulPoints()) {
                issues.add(allocation.getKey() + " allocation " + allocation.getValue()
                        + " exceeds cap " + definition.maxUsefulPoints());
            }
        }

        // For example, starting stats summing to 6 plus 4 awarded points gives a budget of 10; 8
        // allocated plus 3 unspent is 11, which is reported.
        long ownedPointTotal = allocatedTotal + data.unspentStatPoints();
        long maximumOwnedPoints = startingPointBudget + (long) data.levelStatPointsAwarded();
        if (ownedPointTotal > maximumOwnedPoints) {
            issues.add("owned stat-point total " + ownedPointTotal
                    + " exceeds earned/starting budget " + maximumOwnedPoints);
        }

        for (ResourceLocation abilityId : data.unlockedAbilities()) {
            if (registry.findAbility(abilityId).isEmpty()) {
                issues.add("unlocked ability definition is missing: " + abilityId);
            }
        }
        for (ResourceLocation questId : data.quests().keySet()) {
            if (registry.findQuest(questId).isEmpty()) {
                issues.add("quest definition is missing: " + questId);
            }
        }

        validateCollection(data, registry, issues);
        return new ValidationReport(List.copyOf(issues));
    }

    /**
     * Checks that every stored collection id is known to the standard collection profile and that
     * paid gathering XP stays within each mastery's budget. Gathering counts are checked only for
     * a matching mastery, not for their values.
     */
    private static void validateCollection(
            PlayerRpgData data, RpgDefinitionRegistry registry, List<String> issues) {
        RpgCollectionProfileDefinition profile = registry.findCollectionProfile(
                RpgCollectionProgressionService.STANDARD_PROFILE_ID).orElse(null);
        // Without the profile no id can be checked. A single issue is raised only when some
        // collection data exists, so a player with none stays valid.
        if (profile == null) {
            if (!data.collectionDiscoveries().isEmpty()
                    || !data.gatheringCounts().isEmpty()
                    || !data.gatheringMilestones().isEmpty()
                    || !data.gatheringExperiencePaid().isEmpty()) {
                issues.add("standard collection profile is unavailable");
            }
            return;
        }

        data.collectionDiscoveries().stream()
                .filter(id -> !profile.discoveries().containsKey(id))
                .forEach(id -> issues.add("collection discovery definition is missing: " + id));
        data.gatheringCounts().forEach((id, count) -> {
            if (!profile.masteries().containsKey(id)) {
                issues.add("gathering mastery definition is missing: " + id);
            }
        });
        data.gatheringExperiencePaid().forEach((id, paid) -> {
            RpgCollectionProfileDefinition.Mastery mastery = profile.masteries().get(id);
            if (mastery == null) {
                issues.add("gathering XP mastery definition is missing: " + id);
            } else if (paid > mastery.experienceBudget()) {
                issues.add("gathering XP paid for " + id + " exceeds budget "
                        + mastery.experienceBudget() + ": " + paid);
            }
        });
        // Milestones from all masteries are flattened into one map keyed by id for membership
        // checks; a duplicate id keeps only the last milestone seen.
        Map<ResourceLocation, RpgCollectionProfileDefinition.Milestone> milestones = new HashMap<>();
        profile.masteries().values().forEach(mastery ->
                mastery.milestones().forEach(milestone -> milestones.put(milestone.id(), milestone)));
        data.gatheringMilestones().stream()
                .filter(id -> !milestones.containsKey(id))
                .forEach(id -> issues.add("gathering milestone definition is missing: " + id));
    }

    /**
     * The compact constructor rejects a null list and stores an unmodifiable copy; List.copyOf
     * also rejects null elements. valid() is true exactly when the list is empty.
     */
    public record ValidationReport(List<String> issues) {
        public ValidationReport {
            issues = List.copyOf(Objects.requireNonNull(issues, "issues"));
        }

        public boolean valid() {
            return issues.isEmpty();
        }
    }
}
