/*
 * Recomputes progress for the player's active quests against a count lookup supplied by the
 * caller, and reports which quests now meet every objective. Collection objectives overwrite their
 * stored count with the current count, so progress can fall as well as rise; other objective types
 * are only read. The result says whether any stored value changed and lists the satisfied quest
 * ids; completing those quests is left to the caller.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.ToLongFunction;

import net.minecraft.resources.ResourceLocation;

/**
 * Pure quest collection rules: collection objectives take their progress from the supplied
 * inventory count, capped at the objective amount, and objective-less steps never auto-complete.
 */
public final class RpgQuestCollectionPolicy {
    private RpgQuestCollectionPolicy() {}

    public static RefreshResult refresh(
            PlayerRpgData data,
            Map<ResourceLocation, RpgQuestDefinition> definitions,
            ToLongFunction<ResourceLocation> inventoryCount) {
        // Adapts a count keyed only by target id, so the objective type is ignored.
        return refreshByObjective(
                data,
                definitions,
                (type, targetId) -> inventoryCount.applyAsLong(targetId));
    }

    public static RefreshResult refreshByObjective(
            PlayerRpgData data,
            Map<ResourceLocation, RpgQuestDefinition> definitions,
            BiFunction<RpgQuestDefinition.ObjectiveType, ResourceLocation, Long> inventoryCount) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definitions, "definitions");
        Objects.requireNonNull(inventoryCount, "inventoryCount");

        boolean changed = false;
        Set<ResourceLocation> satisfiedQuests = new LinkedHashSet<>();
        for (Map.Entry<ResourceLocation, QuestProgress> entry : data.quests().entrySet()) {
            QuestProgress progress = entry.getValue();
            RpgQuestDefinition definition = definitions.get(entry.getKey());
            // Quests without a loaded definition, and entries that are not active, are skipped
            // untouched.
            if (definition == null || progress.status() != QuestProgress.Status.ACTIVE) {
                continue;
            }
            boolean hasObjectives = !definition.objectives().isEmpty();
            // Starts false for a quest with no objectives, so such a quest is never reported as
            // satisfied.
            boolean allSatisfied = hasObjectives;
            for (RpgQuestDefinition.Objective objective : definition.objectives()) {
                ResourceLocation progressId = RpgQuestObjectiveIds.progressId(
                        definition.id(),
                        objective.id());
                long stored = progress.objectiveProgress().getOrDefault(progressId, 0L);
                if (objective.type() == RpgQuestDefinition.ObjectiveType.COLLECT_ITEM
                        || objective.type()
                                == RpgQuestDefinition.ObjectiveType.COLLECT_ITEM_SINGLE_VARIANT) {
                    // Negative counts are treated as 0 and counts above the goal are capped. With
                    // an amount of 10, holding 14 items stores 10; dropping to 4 items lowers a
                    // stored 10 to 4 and marks the result changed.
                    long current = Math.max(
                            0L,
                            inventoryCount.apply(objective.type(), objective.targetId()));
                    long capped = Math.min(current, objective.amount());
                    if (stored != capped) {
                        progress.setObjectiveProgress(progressId, capped);
                        changed = true;
                    }
                    stored = capped;
                }
                // Non-collection objectives rely on progress stored by other code. Any objective
                // below its amount keeps the quest unsatisfied.
                if (stored < objective.amount()) {
                    allSatisfied = false;
                }
            }
            if (allSatisfied) {
                satisfiedQuests.add(definition.id());
            }
        }
        return new RefreshResult(changed, satisfiedQuests);
    }

    public record RefreshResult(boolean changed, Set<ResourceLocation> satisfiedQuests) {
        public RefreshResult {
            // The set is copied into an immutable one, and null throws NullPointerException.
            satisfiedQuests = Set.copyOf(Objects.requireNonNull(satisfiedQuests, "satisfiedQuests"));
        }

        public static RefreshResult empty() {
            return new RefreshResult(false, Set.of());
        }
    }
}
