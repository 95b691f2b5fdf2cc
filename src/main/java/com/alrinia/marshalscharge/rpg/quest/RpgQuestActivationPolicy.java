/*
 * Decides whether talking to an NPC may start or restart a quest, and when it may, records that on
 * the given PlayerRpgData. attemptNpcStart checks in a fixed order: giver, start trigger, zero
 * delay, the restart policy for an existing entry, class, level, completed prerequisites, then
 * entry creation. It returns the first failing ActivationStatus, with an optional blocking id.
 * Cooldown rejections also carry the remaining ticks, and started() is true only for STARTED and
 * RESTARTED.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Pure activation gate for NPC-started quests. It contains no Forge capability, network, or
 * translation API; it updates the given player data directly and reports a reason code.
 */
public final class RpgQuestActivationPolicy {
    private RpgQuestActivationPolicy() {}

    public static ActivationResult attemptNpcStart(
            PlayerRpgData data,
            RpgQuestDefinition definition,
            ResourceLocation interactingNpcId) {
        // Passes 0 as the current day time, which RpgQuestRestartPolicy.evaluate receives when it
        // judges an existing entry.
        return attemptNpcStart(data, definition, interactingNpcId, 0L);
    }

    public static ActivationResult attemptNpcStart(
            PlayerRpgData data,
            RpgQuestDefinition definition,
            ResourceLocation interactingNpcId,
            long currentDayTime) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definition, "definition");
        Objects.requireNonNull(interactingNpcId, "interactingNpcId");
        if (!definition.giverId().equals(interactingNpcId)) {
            // The blocking id names the NPC the quest expects.
            return rejected(ActivationStatus.WRONG_GIVER, definition, definition.giverId());
        }
        if (definition.activation().trigger()
                != RpgQuestDefinition.StartTrigger.NPC_INTERACTION) {
            return rejected(ActivationStatus.WRONG_TRIGGER, definition, null);
        }
        // Any non-zero delay is refused, because this path only starts quests at once.
        if (definition.activation().delayTicks() != 0) {
            return rejected(ActivationStatus.DELAYED_ACTIVATION_UNSUPPORTED, definition, null);
        }
        // An existing entry, active or terminal, may only be restarted when the restart policy
        // allows it, so dialogue never silently resets objective progress.
        QuestProgress existing = data.quest(definition.id()).orElse(null);
        // The restart verdict comes before the class, level and prerequisite checks. An already
        // active or completed quest therefore reports that status even if the player no longer
        // qualifies.
        if (existing != null) {
            RpgQuestRestartPolicy.Evaluation restart =
                    RpgQuestRestartPolicy.evaluate(existing, definition, currentDayTime);
            if (!restart.restartable()) {
                return restartRejected(restart, definition);
            }
        }
        if (!definition.prerequisites().requiredClassId().equals(data.classId())) {
            return rejected(ActivationStatus.WRONG_CLASS, definition,
                    definition.prerequisites().requiredClassId());
        }
        if (data.level() < definition.prerequisites().minimumLevel()) {
            return rejected(ActivationStatus.LEVEL_TOO_LOW, definition, null);
        }
        // Takes the first listed prerequisite that has no entry or whose entry is not COMPLETED,
        // and reports it as the blocking id.
        ResourceLocation missingPrerequisite = definition.prerequisites().completedQuestIds()
                .stream()
                .filter(questId -> data.quest(questId)
                        .map(progress -> progress.status() != QuestProgress.Status.COMPLETED)
                        .orElse(true))
                .findFirst()
                .orElse(null);
        if (missingPrerequisite != null) {
            return rejected(ActivationStatus.MISSING_PREREQUISITE, definition,
                    missingPrerequisite);
        }
        // Every check above runs before this call, so a rejected attempt returns before it is
        // reached. An empty result is reported as QUEST_CAPACITY_REACHED.
        QuestProgress progress = data.getOrCreateQuest(definition.id()).orElse(null);
        if (progress == null) {
            return rejected(ActivationStatus.QUEST_CAPACITY_REACHED, definition, null);
        }
        // For a restart the entry already existed, so restartAttempt is called on it to begin a
        // new attempt.
        if (existing != null) {
            progress.restartAttempt();
            return new ActivationResult(ActivationStatus.RESTARTED, definition.id(), null);
        }
        return new ActivationResult(ActivationStatus.STARTED, definition.id(), null);
    }

    private static ActivationResult restartRejected(
            RpgQuestRestartPolicy.Evaluation restart,
            RpgQuestDefinition definition) {
        ActivationStatus status = switch (restart.status()) {
            case ALREADY_ACTIVE -> ActivationStatus.ALREADY_ACTIVE;
            case ALREADY_COMPLETED -> ActivationStatus.ALREADY_COMPLETED;
            case PREVIOUSLY_FAILED -> ActivationStatus.PREVIOUSLY_FAILED;
            case UNKNOWN_TERMINAL_TIME -> ActivationStatus.UNKNOWN_PREVIOUS_END_TIME;
            case COOLDOWN_ACTIVE -> ActivationStatus.REPEAT_COOLDOWN_ACTIVE;
            // This method is only called when restartable() is false, so a RESTARTABLE verdict
            // here breaks that precondition and throws.
            case RESTARTABLE -> throw new IllegalArgumentException(
                    "Restartable result cannot be rejected");
        };
        return new ActivationResult(status, definition.id(), null,
                restart.remainingCooldownTicks());
    }

    private static ActivationResult rejected(
            ActivationStatus status,
            RpgQuestDefinition definition,
            ResourceLocation blockingId) {
        return new ActivationResult(status, definition.id(), blockingId);
    }

    public enum ActivationStatus {
        STARTED,
        RESTARTED,
        ALREADY_ACTIVE,
        ALREADY_COMPLETED,
        PREVIOUSLY_FAILED,
        UNKNOWN_PREVIOUS_END_TIME,
        REPEAT_COOLDOWN_ACTIVE,
        WRONG_GIVER,
        WRONG_TRIGGER,
        DELAYED_ACTIVATION_UNSUPPORTED,
        WRONG_CLASS,
        LEVEL_TOO_LOW,
        MISSING_PREREQUISITE,
        QUEST_CAPACITY_REACHED,
        UNKNOWN_QUEST,
        CAPABILITY_UNAVAILABLE
    }

    public record ActivationResult(
            ActivationStatus status,
            ResourceLocation questId,
            ResourceLocation blockingId,
            long remainingCooldownTicks) {
        /**
         * Results without a cooldown use 0 remaining ticks.
         */
        public ActivationResult(ActivationStatus status, ResourceLocation questId,
                ResourceLocation blockingId) {
            this(status, questId, blockingId, 0L);
        }

        public ActivationResult {
            Objects.requireNonNull(status, "status");
            Objects.requireNonNull(questId, "questId");
            // blockingId may be null. A negative cooldown is stored as 0, so -40 becomes 0.
            remainingCooldownTicks = Math.max(0L, remainingCooldownTicks);
        }

        public boolean started() {
            return status == ActivationStatus.STARTED || status == ActivationStatus.RESTARTED;
        }
    }
}
