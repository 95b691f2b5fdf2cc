/*
 * Decides whether stored quest progress allows a new active instance by checking, in order:
 * already active, completed once-only, failed without retry, negative terminal time, then
 * cooldown. The first matching rule decides the result. Only COOLDOWN_ACTIVE carries a positive
 * remaining tick count; every other outcome carries 0.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.Objects;

/** Decides whether persisted quest progress permits a new active instance. */
final class RpgQuestRestartPolicy {
    private RpgQuestRestartPolicy() {
    }

    static Evaluation evaluate(QuestProgress progress, RpgQuestDefinition definition,
            long currentDayTime) {
        Objects.requireNonNull(progress, "progress");
        Objects.requireNonNull(definition, "definition");
        // A negative current time counts as 0, so it can never be earlier than a stored completion
        // time of 0.
        currentDayTime = Math.max(0L, currentDayTime);

        if (progress.status() == QuestProgress.Status.ACTIVE) {
            return new Evaluation(Status.ALREADY_ACTIVE, 0L);
        }
        // A completed repeatable quest, or a failed quest that allows retry, goes on to the time
        // checks below.
        if (progress.status() == QuestProgress.Status.COMPLETED
                && definition.repeatability().mode() == RpgQuestDefinition.RepeatMode.ONCE) {
            return new Evaluation(Status.ALREADY_COMPLETED, 0L);
        }
        if (progress.status() == QuestProgress.Status.FAILED
                && !definition.repeatability().retryAfterFailure()) {
            return new Evaluation(Status.PREVIOUSLY_FAILED, 0L);
        }
        // RpgQuestLifecyclePolicy.fail never stores a negative time, so a negative value here
        // comes from some other writer or an unset field.
        if (progress.completionDayTime() < 0L) {
            return new Evaluation(Status.UNKNOWN_TERMINAL_TIME, 0L);
        }

        // With completion 1000 and cooldown 200, readyAt is 1200; at 1150 this returns
        // COOLDOWN_ACTIVE with 50 left, and at 1200 it returns RESTARTABLE.
        long readyAt = saturatingAdd(progress.completionDayTime(),
                definition.repeatability().cooldownTicks());
        if (currentDayTime < readyAt) {
            return new Evaluation(Status.COOLDOWN_ACTIVE, readyAt - currentDayTime);
        }
        return new Evaluation(Status.RESTARTABLE, 0L);
    }

    /**
     * On overflow the sum caps at Long.MAX_VALUE, so a huge cooldown keeps the quest waiting
     * instead of wrapping to a negative ready time that would allow an immediate restart.
     */
    private static long saturatingAdd(long left, long right) {
        try {
            return Math.addExact(left, right);
        } catch (ArithmeticException ignored) {
            return Long.MAX_VALUE;
        }
    }

    enum Status {
        RESTARTABLE,
        ALREADY_ACTIVE,
        ALREADY_COMPLETED,
        PREVIOUSLY_FAILED,
        UNKNOWN_TERMINAL_TIME,
        COOLDOWN_ACTIVE
    }

    record Evaluation(Status status, long remainingCooldownTicks) {
        Evaluation {
            Objects.requireNonNull(status, "status");
            // A negative count from any caller is stored as 0.
            remainingCooldownTicks = Math.max(0L, remainingCooldownTicks);
        }

        boolean restartable() {
            return status == Status.RESTARTABLE;
        }
    }
}
