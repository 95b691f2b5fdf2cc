/*
 * Counts one defeated entity type against the kill objectives of the player's active quests,
 * without events, registry access or synchronization. record walks every quest record in data,
 * looks up its definition in the supplied map, and raises each matching KILL_ENTITY objective by
 * one, capped at that objective's amount. Quests whose progress moved, and whose objectives are
 * then all met, are collected in iteration order for the caller to complete.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Pure objective accounting for authored entity-kill quest targets. */
public final class RpgQuestKillPolicy {
    private RpgQuestKillPolicy() {
    }

    public static RecordResult record(
        PlayerRpgData data,
        Map<ResourceLocation, RpgQuestDefinition> definitions,
        ResourceLocation defeatedEntityType
    ) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definitions, "definitions");
        Objects.requireNonNull(defeatedEntityType, "defeatedEntityType");
        boolean changed = false;
        Set<ResourceLocation> satisfied = new LinkedHashSet<>();
        // Records with no definition in the map, or not ACTIVE, are skipped, so completed or
        // unknown quests never gain progress.
        for (Map.Entry<ResourceLocation, QuestProgress> entry : data.quests().entrySet()) {
            QuestProgress progress = entry.getValue();
            RpgQuestDefinition definition = definitions.get(entry.getKey());
            if (definition == null || progress.status() != QuestProgress.Status.ACTIVE) {
                continue;
            }
            boolean questChanged = false;
            // A quest with two objectives on the same target advances both from a single kill.
            for (RpgQuestDefinition.Objective objective : definition.objectives()) {
                if (objective.type() != RpgQuestDefinition.ObjectiveType.KILL_ENTITY
                    || !objective.targetId().equals(defeatedEntityType)) {
                    continue;
                }
                ResourceLocation progressId = RpgQuestObjectiveIds.progressId(
                    definition.id(),
                    objective.id()
                );
                long current = progress.objectiveProgress().getOrDefault(progressId, 0L);
                // The cap keeps a finished objective where it is. With amount 5 and current 5,
                // next is 5 and nothing is written; with current 4, next becomes 5.
                long next = Math.min(objective.amount(), current + 1L);
                // changed is raised only when the value moved and setObjectiveProgress reports a
                // change, which lets the caller skip synchronization for kills that count toward
                // nothing.
                if (next != current && progress.setObjectiveProgress(progressId, next)) {
                    changed = true;
                    questChanged = true;
                }
            }
            // Completion is checked only for quests that advanced during this call, so a quest
            // already satisfied before this kill is not reported again.
            if (questChanged && allObjectivesSatisfied(progress, definition)) {
                satisfied.add(definition.id());
            }
        }
        return new RecordResult(changed, satisfied);
    }

    private static boolean allObjectivesSatisfied(
        QuestProgress progress,
        RpgQuestDefinition definition
    ) {
        // A quest with no objectives is never satisfied. Otherwise every objective, including
        // non-kill ones, must reach its amount, with missing progress read as 0.
        return !definition.objectives().isEmpty()
            && definition.objectives().stream().allMatch(objective -> progress
                .objectiveProgress()
                .getOrDefault(RpgQuestObjectiveIds.progressId(definition.id(), objective.id()), 0L)
                >= objective.amount());
    }

    /** Immutable kill-accounting outcome used to drive synchronization and completion. */
    public record RecordResult(boolean changed, Set<ResourceLocation> satisfiedQuests) {
        public RecordResult {
            // Set.copyOf gives an unmodifiable copy and rejects null elements.
            satisfiedQuests = Set.copyOf(Objects.requireNonNull(satisfiedQuests, "satisfiedQuests"));
        }

        public static RecordResult empty() {
            return new RecordResult(false, Set.of());
        }
    }
}
