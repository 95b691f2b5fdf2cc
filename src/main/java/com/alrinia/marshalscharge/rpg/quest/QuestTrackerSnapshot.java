/*
 * Derives the HUD tracker for one active quest from the player's RPG data. from walks the player's
 * quest entries, takes the first active one whose definition is known, and pairs its title key
 * with each objective's stored count and goal. When no entry qualifies, it returns empty(), whose
 * blank title makes active() report false.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable HUD DTO for a pinned active quest. It contains translation keys and current server
 * counts only, so user-authored quests cannot introduce text or force unbounded packet growth.
 */
public record QuestTrackerSnapshot(String titleKey, List<Objective> objectives) {
    /**
     * A definition with more objectives than this makes the constructor throw from inside from.
     */
    public static final int MAX_OBJECTIVES = 16;

    public QuestTrackerSnapshot {
        titleKey = Objects.requireNonNull(titleKey, "titleKey");
        objectives = List.copyOf(Objects.requireNonNull(objectives, "objectives"));
        if (titleKey.length() > 256) {
            throw new IllegalArgumentException("Tracker title key is too long");
        }
        if (objectives.size() > MAX_OBJECTIVES) {
            throw new IllegalArgumentException("Tracker has too many objectives");
        }
    }

    public static QuestTrackerSnapshot empty() {
        return new QuestTrackerSnapshot("", List.of());
    }

    /**
     * Only the title is tested, so a snapshot built from a definition with a blank title key would
     * also read as inactive.
     */
    public boolean active() {
        return !titleKey.isBlank();
    }

    public static QuestTrackerSnapshot from(
            PlayerRpgData data,
            Map<ResourceLocation, RpgQuestDefinition> definitions) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definitions, "definitions");
        // Tracks the first active quest that still has a known definition.
        for (Map.Entry<ResourceLocation, QuestProgress> entry : data.quests().entrySet()) {
            QuestProgress progress = entry.getValue();
            RpgQuestDefinition definition = definitions.get(entry.getKey());
            if (progress.status() == QuestProgress.Status.ACTIVE && definition != null) {
                List<Objective> objectives = definition.objectives().stream()
                        .map(objective -> new Objective(
                                objective.type(),
                                objective.targetId(),
                                progress.objectiveProgress().getOrDefault(
                                        RpgQuestObjectiveIds.progressId(
                                                definition.id(),
                                                objective.id()),
                                        0L),
                                objective.amount()))
                        .toList();
                return new QuestTrackerSnapshot(definition.display().titleKey(), objectives);
            }
        }
        return empty();
    }

    public record Objective(
            RpgQuestDefinition.ObjectiveType type,
            ResourceLocation targetId,
            long current,
            int required) {
        public Objective {
            type = Objects.requireNonNull(type, "type");
            targetId = Objects.requireNonNull(targetId, "targetId");
            // Validation runs before clamping, so a negative count or a goal below 1 throws rather
            // than being adjusted.
            if (current < 0L || required < 1) {
                throw new IllegalArgumentException("Tracker objective progress is invalid");
            }
            current = Math.min(current, required);
        }
    }
}
