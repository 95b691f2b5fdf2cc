/*
 * Completes a quest for a server player: it looks up the definition, resolves recipe and item
 * reward targets, then runs the completion policy inside a player-data mutation that applies XP
 * and marks the progress entry completed. Recipes are granted, items are delivered (possibly left
 * pending), a completed event is posted and a log line is written only after that mutation reports
 * success. Two atomic references carry the evaluation and the XP award out of the mutation lambda.
 * Every early exit goes through rejected, so rejections carry no award, zero recipes and an empty
 * delivery.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceSources;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.common.MinecraftForge;

/**
 * Server quest completion service.
 *
 * <p>Reward targets are resolved before mutation, and the XP award and status
 * write are applied in one synchronized mutation. Recipe and item rewards are
 * handed out only after that mutation succeeded.</p>
 */
public final class RpgQuestCompletionService {
    /**
     * Covers QUESTS for the status write plus the experience, level, stat-point and ability
     * fields, because the same mutation may also apply an XP award.
     */
    private static final EnumSet<PlayerRpgField> COMPLETION_FIELDS = EnumSet.of(
            PlayerRpgField.QUESTS,
            PlayerRpgField.EXPERIENCE,
            PlayerRpgField.LEVEL,
            PlayerRpgField.UNSPENT_STAT_POINTS,
            PlayerRpgField.LEVEL_STAT_POINTS_AWARDED,
            PlayerRpgField.UNLOCKED_ABILITIES,
            PlayerRpgField.ABILITY_LOADOUT);

    private RpgQuestCompletionService() {
    }

    /** Completes a quest only after all natural objective checks pass. */
    public static CompletionOutcome completeAutomatic(ServerPlayer player, ResourceLocation questId) {
        return complete(player, questId, false);
    }

    /**
     * Development-command completion, including recipe grants and item
     * reward handling, with the natural objective-readiness test bypassed.
     */
    public static CompletionOutcome completeForDevelopment(ServerPlayer player, ResourceLocation questId) {
        return complete(player, questId, true);
    }

    /**
     * The developmentCompletion flag selects the policy evaluation, the recorded completion source
     * and the log wording; every other step is shared by both entry points.
     */
    private static CompletionOutcome complete(ServerPlayer player, ResourceLocation questId, boolean developmentCompletion) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(questId, "questId");

        // An unknown id is the only rejection whose outcome carries a null definition.
        RpgQuestDefinition definition = RpgDefinitionRegistry.instance().findQuest(questId).orElse(null);
        if (definition == null) {
            return rejected(RpgQuestCompletionPolicy.CompletionStatus.UNKNOWN_QUEST, null);
        }

        // Resolve every reward target before mutating so a missing target rejects without changes.
        List<ResourceLocation> recipeIds = definition.rewards().stream()
                .filter(reward -> reward.type() == RpgQuestDefinition.RewardType.UNLOCK_RECIPE)
                .map(RpgQuestDefinition.Reward::targetId)
                .toList();
        // An empty result is treated as a missing target, so the quest rejects before any player
        // data is touched.
        List<Recipe<?>> recipes = RpgQuestRecipeRewards.resolve(player, recipeIds).orElse(null);
        if (recipes == null) {
            MarshalsCharge.LOGGER.error("Quest {} has a missing recipe reward target", questId);
            return rejected(RpgQuestCompletionPolicy.CompletionStatus.MISSING_REWARD_TARGET, definition);
        }
        // Item targets get the same check; the resolved list is kept for delivery after the
        // mutation succeeds.
        List<RpgQuestItemRewards.ResolvedItemReward> itemRewards = RpgQuestItemRewards.resolve(definition).orElse(null);
        if (itemRewards == null) {
            MarshalsCharge.LOGGER.error("Quest {} has a missing item reward target", questId);
            return rejected(RpgQuestCompletionPolicy.CompletionStatus.MISSING_REWARD_TARGET, definition);
        }

        // Both references are written inside the mutation lambda and read after it returns;
        // experienceAward stays null when the plan has no positive XP.
        AtomicReference<RpgQuestCompletionPolicy.Evaluation> evaluation = new AtomicReference<>();
        AtomicReference<RpgExperienceService.AwardResult> experienceAward = new AtomicReference<>();
        // The lambda returns false for any evaluation other than READY and true once the quest is
        // marked completed; completed is read below as whether that mutation went through.
        boolean completed = PlayerRpgSyncService.mutateAndSyncIfChanged(player, data -> {
            // The policy runs against the live data inside the mutation, so its checks see the
            // same state that the writes below change.
            RpgQuestCompletionPolicy.Evaluation checked = developmentCompletion
                    ? RpgQuestCompletionPolicy.evaluateDevelopmentCompletion(data, definition)
                    : RpgQuestCompletionPolicy.evaluateAutomatic(data, definition);
            evaluation.set(checked);
            if (checked.status() != RpgQuestCompletionPolicy.CompletionStatus.READY) {
                return false;
            }
            // With zero XP, experienceAward stays null; the event and the outcome pass on that
            // null, and the log prints 0.
            if (checked.plan().experience() > 0L) {
                // XP is applied in the same mutation that marks the quest completed.
                experienceAward.set(RpgExperienceService.mutateData(
                        data, checked.plan().experience(), RpgExperienceSources.COMMISSION).award());
            }
            // orElseThrow cannot fail here, because the policy rejects with NOT_STARTED when no
            // entry exists for this id.
            QuestProgress progress = data.quest(questId).orElseThrow();
            progress.setStatus(QuestProgress.Status.COMPLETED);
            // The policy compares this count with zero for ONCE quests, so a once-only quest is
            // rejected as ALREADY_COMPLETED from now on.
            progress.setCompletionCount(progress.completionCount() + 1);
            // Completion time is recorded on the overworld clock.
            progress.setCompletionDayTime(player.f_8924_.m_129783_().m_46468_());
            // The recorded source lets completions made by command be told apart from natural
            // ones.
            progress.setCompletionSource(developmentCompletion
                    ? QuestProgress.CompletionSource.DEVELOPMENT_COMMAND
                    : QuestProgress.CompletionSource.NATURAL);
            return true;
        }, COMPLETION_FIELDS);

        // A null evaluation means the lambda never ran, so no player data was available to check.
        if (evaluation.get() == null) {
            return rejected(RpgQuestCompletionPolicy.CompletionStatus.CAPABILITY_UNAVAILABLE, definition);
        }
        // The policy's own rejection status is passed on as the reason.
        if (!completed) {
            return rejected(evaluation.get().status(), definition);
        }

        // Recipe side effects wait for the completion mutation to succeed.
        int recipesGranted = RpgQuestRecipeRewards.award(player, recipes);
        // Item handover also waits for the completion mutation.
        RpgQuestItemRewards.DeliveryResult itemDelivery = RpgQuestItemRewards.deliverPending(player, questId, itemRewards);
        // The event is posted after the item handover so listeners receive the delivery result,
        // including any items left pending.
        MinecraftForge.EVENT_BUS.post(new RpgQuestCompletedEvent(
                player, definition, experienceAward.get(), itemDelivery));
        MarshalsCharge.LOGGER.info("Quest {} completed for {}{} ({} recipe(s), {} item(s), {} pending, {} XP applied)",
                questId,
                player.m_6302_(),
                developmentCompletion ? " by development command" : "",
                recipesGranted,
                itemDelivery.itemsGranted(),
                itemDelivery.itemsPending(),
                experienceAward.get() == null ? 0L : experienceAward.get().appliedExperience());
        // experienceAward may be null here when the quest gave no XP.
        return new CompletionOutcome(
                RpgQuestCompletionPolicy.CompletionStatus.COMPLETED,
                definition,
                experienceAward.get(),
                recipesGranted,
                itemDelivery);
    }

    /**
     * Rejections report zero recipes and an empty delivery; experienceAward is always null, and
     * definition is null only for UNKNOWN_QUEST.
     */
    private static CompletionOutcome rejected(
            RpgQuestCompletionPolicy.CompletionStatus status,
            RpgQuestDefinition definition) {
        return new CompletionOutcome(status, definition, null, 0, RpgQuestItemRewards.DeliveryResult.empty());
    }

    /** Public result that distinguishes completion from every rejection. */
    public record CompletionOutcome(
            RpgQuestCompletionPolicy.CompletionStatus status,
            RpgQuestDefinition definition,
            RpgExperienceService.AwardResult experienceAward,
            int recipesGranted,
            RpgQuestItemRewards.DeliveryResult itemDelivery) {
        public CompletionOutcome {
            Objects.requireNonNull(status, "status");
            // A null delivery is replaced with the empty result, so itemDelivery is never null.
            itemDelivery = itemDelivery == null ? RpgQuestItemRewards.DeliveryResult.empty() : itemDelivery;
        }

        /**
         * Only COMPLETED counts as success; every other status, READY included, reports false.
         */
        public boolean completed() {
            return status == RpgQuestCompletionPolicy.CompletionStatus.COMPLETED;
        }
    }
}
