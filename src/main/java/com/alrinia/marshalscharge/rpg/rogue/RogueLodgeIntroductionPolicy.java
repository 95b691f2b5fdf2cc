/*
 * Decides whether the Rogue introduction can be committed to a player's data by starting the first
 * quest through RpgQuestActivationPolicy and recording a story receipt. Quest id, class, existing
 * receipt and receipt capacity are all checked before the quest start call, so these rejections
 * return before anything is attempted. The returned CommitResult carries a status and whether the
 * quest was newly started.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgDataLimits;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationPolicy;

import java.util.Objects;

/**
 * Pure commit policy for the Rogue introduction, isolated from server state.
 */
public final class RogueLodgeIntroductionPolicy {
    private RogueLodgeIntroductionPolicy() {
    }

    /**
     * Starts the first Rogue quest from its giver and records the introduction receipt.
     */
    public static CommitResult commit(
            PlayerRpgData data,
            RpgQuestDefinition firstQuest,
            long currentDayTime) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(firstQuest, "firstQuest");
        // A quest other than the iron dagger quest is reported as QUEST_START_REJECTED; there is
        // no separate status for it.
        if (!RogueLodgeIntroductionService.IRON_DAGGER_QUEST_ID.equals(firstQuest.id())) {
            return new CommitResult(CommitStatus.QUEST_START_REJECTED, false);
        }
        if (!RogueLodgeIntroductionService.ROGUE_CLASS_ID.equals(data.classId())) {
            return new CommitResult(CommitStatus.WRONG_CLASS, false);
        }
        if (data.hasStoryReceipt(RogueLodgeIntroductionService.STORY_ID)) {
            return new CommitResult(CommitStatus.ALREADY_APPLIED, false);
        }
        // MAX_STORY_RECEIPTS caps stored receipts. Checking it before the quest start avoids
        // starting a quest whose receipt could not be recorded.
        if (data.storyReceipts().size() >= PlayerRpgDataLimits.MAX_STORY_RECEIPTS) {
            return new CommitResult(CommitStatus.RECEIPT_CAPACITY_REACHED, false);
        }
        RpgQuestActivationPolicy.ActivationResult activation = RpgQuestActivationPolicy.attemptNpcStart(
                data,
                firstQuest,
                RogueLodgeIntroductionService.RENWALD_GIVER_ID,
                currentDayTime);
        // A quest that is already active or completed still lets the receipt be recorded, with
        // questStarted left false.
        boolean acceptableExisting = activation.status() == RpgQuestActivationPolicy.ActivationStatus.ALREADY_ACTIVE
                || activation.status() == RpgQuestActivationPolicy.ActivationStatus.ALREADY_COMPLETED;
        if (!activation.started() && !acceptableExisting) {
            return new CommitResult(CommitStatus.QUEST_START_REJECTED, false);
        }
        // If recording fails after the quest call, the quest may already have started even though
        // this status is returned.
        if (!data.recordStoryReceipt(RogueLodgeIntroductionService.STORY_ID)) {
            return new CommitResult(CommitStatus.RECEIPT_CAPACITY_REACHED, false);
        }
        // Example: a fresh Rogue gives (APPLIED, true), while one whose quest was already active
        // gives (APPLIED, false).
        return new CommitResult(CommitStatus.APPLIED, activation.started());
    }

    public enum CommitStatus {
        APPLIED,
        ALREADY_APPLIED,
        WRONG_CLASS,
        RECEIPT_CAPACITY_REACHED,
        QUEST_START_REJECTED
    }

    public record CommitResult(CommitStatus status, boolean questStarted) {
        public CommitResult {
            // Status is required, so applied() never has to handle null.
            Objects.requireNonNull(status, "status");
        }

        /**
         * Indicates that a new first-introduction receipt exists after the call.
         */
        public boolean applied() {
            return status == CommitStatus.APPLIED;
        }
    }
}
