/*
 * Builds a read-only view of one player's progression for playtests from PlayerRpgData and the
 * loaded quest definitions. from walks the player's quest map in its iteration order and skips
 * quests that have no definition. For each quest it turns world day-time into 1-based days,
 * measures days since the previous completed quest it saw, and lists objective progress for active
 * quests only. The record constructors copy their lists and reject impossible values, so a built
 * snapshot always holds a day and level of at least 1, and objective progress no higher than the
 * required amount.
 */
package com.alrinia.marshalscharge.rpg.progression;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Checkpoint of a player's RPG progression for playtests: current day, class, level, XP and
 * per-quest completion timing and objective progress.
 */
public record RpgPlaytestSnapshot(
        long currentDay,
        ResourceLocation classId,
        int level,
        long experience,
        List<QuestCheckpoint> quests
) {
    /**
     * One in-game day is 24,000 ticks; displayDay uses it to turn a tick count into a day number.
     */
    private static final long TICKS_PER_DAY = 24_000L;

    public RpgPlaytestSnapshot {
        classId = Objects.requireNonNull(classId, "classId");
        quests = List.copyOf(Objects.requireNonNull(quests, "quests"));
        if (currentDay < 1L || level < 1 || experience < 0L) {
            throw new IllegalArgumentException("Playtest progression values are invalid");
        }
    }

    public static RpgPlaytestSnapshot from(
            PlayerRpgData data,
            Map<ResourceLocation, RpgQuestDefinition> definitions,
            long currentDayTime
    ) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definitions, "definitions");
        long currentDay = displayDay(currentDayTime);
        // -1 means no completed quest has been seen yet; the gaps below depend on the order in
        // which the quest map iterates.
        long previousCompletionDay = -1L;
        List<QuestCheckpoint> checkpoints = new ArrayList<>();
        for (Map.Entry<ResourceLocation, QuestProgress> entry : data.quests().entrySet()) {
            RpgQuestDefinition definition = definitions.get(entry.getKey());
            if (definition == null) {
                continue;
            }
            QuestProgress progress = entry.getValue();
            // A negative stored completion time stays -1, meaning unknown, instead of becoming day
            // 1.
            long completionDay = displayDayOrUnknown(progress.completionDayTime());
            long daysSincePrevious = -1L;
            // For example, quests completed on day 3 and then day 7 give a gap of 4, and an active
            // quest seen after them on current day 10 gives 3. A completion earlier than the
            // previous one keeps a gap of -1 but still becomes the new reference day.
            if (progress.status() == QuestProgress.Status.COMPLETED && completionDay >= 1L) {
                if (previousCompletionDay >= 1L && completionDay >= previousCompletionDay) {
                    daysSincePrevious = completionDay - previousCompletionDay;
                }
                previousCompletionDay = completionDay;
            } else if (progress.status() == QuestProgress.Status.ACTIVE
                    && previousCompletionDay >= 1L
                    && currentDay >= previousCompletionDay) {
                daysSincePrevious = currentDay - previousCompletionDay;
            }
            // Stored progress is capped at the objective amount so ObjectiveCheckpoint accepts it,
            // and a missing entry counts as 0. An amount below 1, or negative stored progress,
            // makes from throw.
            List<ObjectiveCheckpoint> objectives = progress.status() == QuestProgress.Status.ACTIVE
                    ? definition.objectives().stream()
                    .map(objective -> new ObjectiveCheckpoint(
                            objective.type(),
                            objective.targetId(),
                            Math.min(objective.amount(),
                                    progress.objectiveProgress().getOrDefault(
                                            RpgQuestObjectiveIds.progressId(definition.id(), objective.id()),
                                            0L
                                    )),
                            objective.amount()
                    ))
                    .toList()
                    : List.of();
            // The constructor requires a completion source even for active quests, so
            // progress.completionSource() must be non-null here too.
            checkpoints.add(new QuestCheckpoint(
                    definition.id(),
                    definition.display().titleKey(),
                    progress.status(),
                    completionDay,
                    daysSincePrevious,
                    progress.completionSource(),
                    objectives
            ));
        }
        return new RpgPlaytestSnapshot(currentDay, data.classId(), data.level(), data.experience(), checkpoints);
    }

    static long displayDay(long dayTime) {
        // Negative times count as day 1. For example, 23,999 gives day 1 and 48,000 gives day 3.
        return Math.floorDiv(Math.max(0L, dayTime), TICKS_PER_DAY) + 1L;
    }

    private static long displayDayOrUnknown(long dayTime) {
        // -1 marks an unknown day; displayDay never returns it, because its result is always at
        // least 1.
        return dayTime < 0L ? -1L : displayDay(dayTime);
    }

    public record QuestCheckpoint(
            ResourceLocation id,
            String titleKey,
            QuestProgress.Status status,
            long completionDay,
            long daysSincePrevious,
            QuestProgress.CompletionSource completionSource,
            List<ObjectiveCheckpoint> objectives
    ) {
        public QuestCheckpoint {
            id = Objects.requireNonNull(id, "id");
            titleKey = Objects.requireNonNull(titleKey, "titleKey");
            status = Objects.requireNonNull(status, "status");
            completionSource = Objects.requireNonNull(completionSource, "completionSource");
            objectives = List.copyOf(Objects.requireNonNull(objectives, "objectives"));
        }
    }

    public record ObjectiveCheckpoint(
            RpgQuestDefinition.ObjectiveType type,
            ResourceLocation targetId,
            long current,
            int required
    ) {
        public ObjectiveCheckpoint {
            type = Objects.requireNonNull(type, "type");
            targetId = Objects.requireNonNull(targetId, "targetId");
            // current may equal required (objective done) but never exceed it, and required must
            // be at least 1.
            if (current < 0L || required < 1 || current > required) {
                throw new IllegalArgumentException("Playtest objective values are invalid");
            }
        }
    }
}
