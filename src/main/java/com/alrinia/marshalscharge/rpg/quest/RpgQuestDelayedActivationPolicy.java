/*
 * Decides whether a quest triggered after its prerequisites may start now for a player, and
 * creates or resets its progress entry when it may. The checks run in a fixed order: trigger,
 * restart rules for an existing entry, class, prerequisite completion and recorded times, delay
 * since the latest prerequisite, level, then the morning window. The first failure returns a
 * result naming the status, any blocking id and the ticks still to wait. The only writes in this
 * class come from getOrCreateQuest and restartAttempt at the end.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Activation policy for quests that start a delay after their prerequisites
 * were completed.
 *
 * <p>Decisions are derived from the definition and player state. An existing
 * entry is restarted only when the restart policy allows it, and the quest
 * starts only during the morning part of the day.</p>
 */
public final class RpgQuestDelayedActivationPolicy {
    /**
     * Times are absolute day-time ticks, so floorMod by this value gives the time of day.
     */
    static final long TICKS_PER_DAY = 24000L;
    /**
     * A start is allowed only while the time of day is below this tick, which is the first 6000
     * ticks of each day.
     */
    static final long MORNING_END_TICK = 6_000L;

    private RpgQuestDelayedActivationPolicy() {
    }

    /**
     * Attempts to start or restart the quest. On success the progress entry is
     * created or reset; {@link ActivationStatus#QUEST_CAPACITY_REACHED} is
     * returned when no entry can be created.
     */
    public static ActivationResult attemptStart(PlayerRpgData data, RpgQuestDefinition definition, long currentDayTime) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definition, "definition");

        // Negative clock values are clamped to zero so the delay and morning arithmetic below work
        // on non-negative times.
        currentDayTime = Math.max(0L, currentDayTime);
        if (definition.activation().trigger() != RpgQuestDefinition.StartTrigger.AFTER_PREREQUISITES) {
            return rejected(ActivationStatus.WRONG_TRIGGER, definition, null, 0L);
        }

        // The existing entry is remembered so the end of the method can tell a restart from a
        // first start.
        QuestProgress existing = data.quest(definition.id()).orElse(null);
        if (existing != null) {
            // Restart rules are checked before class and prerequisites, so a blocked restart
            // reports its own status and remaining cooldown.
            RpgQuestRestartPolicy.Evaluation restart = RpgQuestRestartPolicy.evaluate(
                    existing, definition, currentDayTime);
            if (!restart.restartable()) {
                return restartRejected(restart, definition);
            }
        }

        // Only the required class may start the quest.
        if (!definition.prerequisites().requiredClassId().equals(data.classId())) {
            return rejected(ActivationStatus.WRONG_CLASS, definition, definition.prerequisites().requiredClassId(), 0L);
        }

        // Holds the newest completion time among the prerequisites; with no prerequisites it stays
        // 0, so the delay is counted from tick 0.
        long latestCompletion = 0L;
        for (ResourceLocation prerequisiteId : definition.prerequisites().completedQuestIds()) {
            QuestProgress prerequisite = data.quest(prerequisiteId).orElse(null);
            // A prerequisite counts only when it is COMPLETED with at least one completion; the
            // first one that fails is returned as blockingId.
            if (prerequisite == null
                    || prerequisite.status() != QuestProgress.Status.COMPLETED
                    || prerequisite.completionCount() <= 0) {
                return rejected(ActivationStatus.MISSING_PREREQUISITE, definition, prerequisiteId, 0L);
            }
            if (prerequisite.completionDayTime() < 0L) {
                // Without a recorded completion time the delay cannot be measured.
                return rejected(ActivationStatus.UNKNOWN_PREREQUISITE_TIME, definition, prerequisiteId, 0L);
            }
            latestCompletion = Math.max(latestCompletion, prerequisite.completionDayTime());
        }

        // Example: prerequisites completed at 30000 and 42000 with a 10000-tick delay give readyAt
        // 52000; at tick 50000 the result is DELAY_NOT_ELAPSED with 2000 ticks remaining.
        long readyAt = saturatingAdd(latestCompletion, definition.activation().delayTicks());
        if (currentDayTime < readyAt) {
            return rejected(ActivationStatus.DELAY_NOT_ELAPSED, definition, null, readyAt - currentDayTime);
        }
        // The level check comes after the delay check, so a player who is both early and
        // under-levelled is shown the remaining delay first.
        if (data.level() < definition.prerequisites().minimumLevel()) {
            return rejected(ActivationStatus.LEVEL_TOO_LOW, definition, null, 0L);
        }

        // Example: tick 52000 gives time of day 4000, which is in the morning; tick 60000 gives
        // 12000, so WAITING_FOR_MORNING reports 12000 ticks until the next day begins.
        long timeOfDay = Math.floorMod(currentDayTime, TICKS_PER_DAY);
        if (timeOfDay >= MORNING_END_TICK) {
            return rejected(ActivationStatus.WAITING_FOR_MORNING, definition, null,
                    TICKS_PER_DAY - timeOfDay);
        }

        // This is the first write; an empty result rejects with QUEST_CAPACITY_REACHED.
        QuestProgress progress = data.getOrCreateQuest(definition.id()).orElse(null);
        if (progress == null) {
            return rejected(ActivationStatus.QUEST_CAPACITY_REACHED, definition, null, 0L);
        }
        if (existing != null) {
            // For an entry that existed before, restartAttempt resets it for the new attempt.
            progress.restartAttempt();
            return new ActivationResult(ActivationStatus.RESTARTED, definition.id(), null, 0L);
        }
        return new ActivationResult(ActivationStatus.STARTED, definition.id(), null, 0L);
    }

    private static ActivationResult restartRejected(
            RpgQuestRestartPolicy.Evaluation restart, RpgQuestDefinition definition) {
        // Maps each restart status onto this policy's statuses; RESTARTABLE cannot arrive here,
        // because attemptStart calls this only for results that are not restartable.
        ActivationStatus status = switch (restart.status()) {
            case RESTARTABLE -> throw new IllegalArgumentException("Restartable result cannot be rejected");
            case ALREADY_ACTIVE -> ActivationStatus.ALREADY_ACTIVE;
            case UNKNOWN_TERMINAL_TIME -> ActivationStatus.UNKNOWN_PREVIOUS_END_TIME;
            case COOLDOWN_ACTIVE -> ActivationStatus.REPEAT_COOLDOWN_ACTIVE;
            case ALREADY_COMPLETED -> ActivationStatus.ALREADY_COMPLETED;
            case PREVIOUSLY_FAILED -> ActivationStatus.PREVIOUSLY_FAILED;
        };
        // The remaining repeat cooldown is reported through the same remaining-delay field.
        return rejected(status, definition, null, restart.remainingCooldownTicks());
    }

    /**
     * Example: a latest completion of 1000 plus a delay of Long.MAX_VALUE overflows, so readyAt
     * becomes Long.MAX_VALUE and the delay never elapses.
     */
    private static long saturatingAdd(long left, long right) {
        try {
            return Math.addExact(left, right);
        } catch (ArithmeticException ignored) {
            // Overflow saturates to a far-future time.
            return Long.MAX_VALUE;
        }
    }

    private static ActivationResult rejected(
            ActivationStatus status,
            RpgQuestDefinition definition,
            ResourceLocation blockingId,
            long remainingDelayTicks) {
        // Negative waits are clamped to zero before the result is built.
        return new ActivationResult(status, definition.id(), blockingId, Math.max(0L, remainingDelayTicks));
    }

    public enum ActivationStatus {
        STARTED,
        /** An existing entry was reset for a new attempt. */
        RESTARTED,
        ALREADY_ACTIVE,
        ALREADY_COMPLETED,
        PREVIOUSLY_FAILED,
        UNKNOWN_PREVIOUS_END_TIME,
        REPEAT_COOLDOWN_ACTIVE,
        WRONG_TRIGGER,
        WRONG_CLASS,
        LEVEL_TOO_LOW,
        MISSING_PREREQUISITE,
        UNKNOWN_PREREQUISITE_TIME,
        DELAY_NOT_ELAPSED,
        WAITING_FOR_MORNING,
        QUEST_CAPACITY_REACHED
    }

    public record ActivationResult(
            ActivationStatus status,
            ResourceLocation questId,
            ResourceLocation blockingId,
            long remainingDelayTicks) {
        public ActivationResult {
            Objects.requireNonNull(status, "status");
            Objects.requireNonNull(questId, "questId");
            // The clamp is repeated here so results built directly also never report a negative
            // wait.
            remainingDelayTicks = Math.max(0L, remainingDelayTicks);
        }

        public boolean started() {
            // A restart counts as a successful start just as a first start does.
            return status == ActivationStatus.STARTED || status == ActivationStatus.RESTARTED;
        }
    }
}
