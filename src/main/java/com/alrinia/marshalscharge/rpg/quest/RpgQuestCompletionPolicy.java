package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Pure policy for completing an already active quest.
 *
 * <p>This layer does not grant rewards, send events, synchronize clients, or
 * persist files. It decides whether completion is valid from the definition
 * and player state and, when valid, returns a reward plan for the server
 * service to apply. All failure paths return before any live mutation
 * starts.</p>
 */
public final class RpgQuestCompletionPolicy {
    private RpgQuestCompletionPolicy() {
    }

    /** Evaluates organic completion, including the objective-readiness check. */
    public static Evaluation evaluateAutomatic(PlayerRpgData data, RpgQuestDefinition definition) {
        return evaluate(data, definition, false);
    }

    /**
     * Development-only evaluation that bypasses objective-readiness
     * requirements while preserving every other lifecycle check.
     */
    public static Evaluation evaluateDevelopmentCompletion(PlayerRpgData data, RpgQuestDefinition definition) {
        return evaluate(data, definition, true);
    }

    private static Evaluation evaluate(
            PlayerRpgData data,
            RpgQuestDefinition definition,
            boolean bypassObjectiveReadiness) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definition, "definition");

        // A quest with no progress entry has never been started.
        QuestProgress progress = data.quest(definition.id()).orElse(null);
        if (progress == null) {
            return rejected(CompletionStatus.NOT_STARTED);
        }
        // A completed entry, or a once-only quest completed before, cannot be completed again.
        if (progress.status() == QuestProgress.Status.COMPLETED
                || definition.repeatability().mode() == RpgQuestDefinition.RepeatMode.ONCE
                        && progress.completionCount() > 0) {
            return rejected(CompletionStatus.ALREADY_COMPLETED);
        }
        // This must follow the completed check. Otherwise a completed entry would report
        // NOT_ACTIVE instead of ALREADY_COMPLETED.
        if (progress.status() != QuestProgress.Status.ACTIVE) {
            return rejected(CompletionStatus.NOT_ACTIVE);
        }
        // The development path also stops here, so it cannot complete a quest with another
        // completion mode.
        if (definition.completionMode() != RpgQuestDefinition.CompletionMode.AUTOMATIC) {
            return rejected(CompletionStatus.WRONG_COMPLETION_MODE);
        }
        if (definition.objectives().stream().anyMatch(RpgQuestDefinition.Objective::consumeOnComplete)) {
            // Consuming objective materials on completion is not supported.
            return rejected(CompletionStatus.UNSUPPORTED_MATERIAL_CONSUMPTION);
        }
        // Development completion bypasses only the readiness check; every other lifecycle
        // check remains required so command execution cannot grant rewards twice.
        if (!bypassObjectiveReadiness) {
            for (RpgQuestDefinition.Objective objective : definition.objectives()) {
                // A missing objective entry counts as 0, so any objective with a positive amount
                // blocks completion until progress is recorded.
                long current = progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(definition.id(), objective.id()), 0L);
                if (current < objective.amount()) {
                    return rejected(CompletionStatus.NOT_READY);
                }
            }
        }

        long experience = 0L;
        List<ResourceLocation> recipeIds = new ArrayList<>();
        for (RpgQuestDefinition.Reward reward : definition.rewards()) {
            switch (reward.type()) {
                // addExact throws on overflow instead of wrapping. A negative total from negative
                // reward amounts makes CompletionPlan throw as well.
                case GRANT_EXPERIENCE -> experience = Math.addExact(experience, reward.amount());
                // A recipe reward without a target throws here instead of returning a rejection.
                case UNLOCK_RECIPE -> recipeIds.add(Objects.requireNonNull(reward.targetId(), "recipe target"));
                default -> {
                    // Item rewards are planned separately by itemRewards.
                }
            }
        }
        // The policy only ever reports READY. The completion service turns a successful apply into
        // COMPLETED.
        return new Evaluation(CompletionStatus.READY, new CompletionPlan(
                experience,
                recipeIds,
                itemRewards(definition),
                definition.dialogue().onComplete()));
    }

    /**
     * Expands the definition's reward list into an immutable per-item plan,
     * aggregating duplicate entries deterministically.
     */
    static List<ItemReward> itemRewards(RpgQuestDefinition definition) {
        // LinkedHashMap keeps the definition's authored order after duplicate aggregation.
        Map<ResourceLocation, Integer> itemAmounts = new LinkedHashMap<>();
        // Duplicates merge in first-seen order. Example: A×2, B×1, A×3 becomes A×5, B×1. A merged
        // total beyond Integer.MAX_VALUE throws, and an entry with amount 0 or less makes
        // ItemReward throw.
        definition.rewards().stream()
                .filter(reward -> reward.type() == RpgQuestDefinition.RewardType.GRANT_ITEM)
                .forEach(reward -> itemAmounts.merge(
                        Objects.requireNonNull(reward.targetId(), "item target"),
                        reward.amount(),
                        Math::addExact));
        return itemAmounts.entrySet().stream()
                .map(entry -> new ItemReward(entry.getKey(), entry.getValue()))
                .toList();
    }

    private static Evaluation rejected(CompletionStatus status) {
        return new Evaluation(status, null);
    }

    /**
     * COMPLETED, UNKNOWN_QUEST, MISSING_REWARD_TARGET and CAPABILITY_UNAVAILABLE are set by the
     * completion service, never by this policy.
     */
    public enum CompletionStatus {
        READY,
        COMPLETED,
        NOT_STARTED,
        NOT_ACTIVE,
        NOT_READY,
        ALREADY_COMPLETED,
        WRONG_COMPLETION_MODE,
        UNSUPPORTED_MATERIAL_CONSUMPTION,
        UNKNOWN_QUEST,
        MISSING_REWARD_TARGET,
        CAPABILITY_UNAVAILABLE
    }

    /** The plan is required for {@link CompletionStatus#READY} and null for rejections. */
    public record Evaluation(CompletionStatus status, CompletionPlan plan) {
        public Evaluation {
            Objects.requireNonNull(status, "status");
            if (status == CompletionStatus.READY) {
                Objects.requireNonNull(plan, "plan");
            }
        }
    }

    /** Side effects to apply once a quest is ready to complete. */
    public record CompletionPlan(
            long experience,
            List<ResourceLocation> recipeIds,
            List<ItemReward> itemRewards,
            ResourceLocation dialogueId) {
        public CompletionPlan {
            if (experience < 0L) {
                throw new IllegalArgumentException("experience cannot be negative");
            }
            // Defensive copies keep the plan immutable.
            recipeIds = List.copyOf(Objects.requireNonNull(recipeIds, "recipeIds"));
            itemRewards = List.copyOf(Objects.requireNonNull(itemRewards, "itemRewards"));
            // Every completable quest must supply an on-complete dialogue id, or building the plan
            // throws.
            Objects.requireNonNull(dialogueId, "dialogueId");
        }
    }

    /** One aggregated reward entry for a distinct item target. */
    public record ItemReward(ResourceLocation itemId, int amount) {
        public ItemReward {
            Objects.requireNonNull(itemId, "itemId");
            if (amount <= 0) {
                throw new IllegalArgumentException("item reward amount must be positive");
            }
        }
    }
}
