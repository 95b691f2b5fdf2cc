/*
 * Applies the two terminal moves for a player's stored quest, cancel and fail, and only when the
 * quest has progress that is still ACTIVE. Cancel deletes the progress entry outright if the
 * definition's repeatability allows cancellation. Fail keeps the entry, marks it FAILED and stamps
 * a non-negative day time. Each call returns a TransitionResult holding a status and the quest id,
 * and only CANCELED and FAILED count as a change; every other status leaves the data untouched.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** Terminal transitions for persisted quest instances. */
public final class RpgQuestLifecyclePolicy {
    private RpgQuestLifecyclePolicy() {}

    /**
     * Checks run in a fixed order, so a COMPLETED quest whose cancellation is disabled reports
     * NOT_ACTIVE rather than CANCELLATION_DISABLED.
     */
    public static TransitionResult cancel(PlayerRpgData data, RpgQuestDefinition definition) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definition, "definition");

        QuestProgress progress = data.quest(definition.id()).orElse(null);
        if (progress == null) return result(TransitionStatus.NOT_STARTED, definition);
        if (progress.status() != QuestProgress.Status.ACTIVE) {
            return result(TransitionStatus.NOT_ACTIVE, definition);
        }
        if (!definition.repeatability().allowCancellation()) {
            return result(TransitionStatus.CANCELLATION_DISABLED, definition);
        }

        data.removeQuest(definition.id());
        return result(TransitionStatus.CANCELED, definition);
    }

    public static TransitionResult fail(PlayerRpgData data, RpgQuestDefinition definition,
            long currentDayTime) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definition, "definition");

        QuestProgress progress = data.quest(definition.id()).orElse(null);
        if (progress == null) return result(TransitionStatus.NOT_STARTED, definition);
        if (progress.status() != QuestProgress.Status.ACTIVE) {
            return result(TransitionStatus.NOT_ACTIVE, definition);
        }

        progress.setStatus(QuestProgress.Status.FAILED);
        // A negative time is stored as 0, so -5 becomes 0; RpgQuestRestartPolicy treats a negative
        // completion time as UNKNOWN_TERMINAL_TIME, so this clamp lets a failed quest reach the
        // cooldown check.
        progress.setCompletionDayTime(Math.max(0L, currentDayTime));
        return result(TransitionStatus.FAILED, definition);
    }

    private static TransitionResult result(TransitionStatus status, RpgQuestDefinition definition) {
        return new TransitionResult(status, definition.id());
    }

    public enum TransitionStatus {
        CANCELED,
        FAILED,
        NOT_STARTED,
        NOT_ACTIVE,
        CANCELLATION_DISABLED,
        /**
         * The policy never returns these last two; RpgQuestLifecycleService builds them itself.
         */
        UNKNOWN_QUEST,
        CAPABILITY_UNAVAILABLE
    }

    public record TransitionResult(TransitionStatus status, ResourceLocation questId) {
        public TransitionResult {
            Objects.requireNonNull(status, "status");
            Objects.requireNonNull(questId, "questId");
        }

        /**
         * The service uses this as the signal to sync and to post an event.
         */
        public boolean changed() {
            return status == TransitionStatus.CANCELED || status == TransitionStatus.FAILED;
        }
    }
}
