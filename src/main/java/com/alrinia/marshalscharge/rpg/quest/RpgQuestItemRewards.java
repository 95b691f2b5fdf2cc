/*
 * Turns a quest definition's declared item rewards into registry-checked entries and puts them
 * into the player's main inventory, recording each delivered item id on the quest's progress.
 * resolve validates the whole reward list up front. deliverPending then skips rewards already
 * recorded, recovers rewards whose receipt-tagged stacks are already held, and inserts only
 * rewards that fit completely. Item ids that succeed are collected during the scan and written in
 * one synchronized QUESTS mutation afterwards, after rechecking that the quest is still completed.
 * reconcile finds every completed quest with outstanding rewards and sums the per-quest
 * DeliveryResult counts.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.PlayerMainInvWrapper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Resolves quest item rewards against the item registry and delivers them into the player's main
 * inventory without duplicating items.
 *
 * <p>Each inserted stack is stamped with a quest/item receipt tag. Delivery scans the server
 * inventory for such stamped items before inserting anything new, so a crash between insertion and
 * the persistent mark cannot become a second successful grant.</p>
 */
public final class RpgQuestItemRewards {
    /**
     * These keys are written into each granted stack's tag data. hasTaggedReward matches stacks on
     * both values, so a quest id and an item id together identify one earlier grant.
     */
    private static final String RECEIPT_QUEST_TAG = "marshals_charge:reward_quest";
    private static final String RECEIPT_ITEM_TAG = "marshals_charge:reward_item";

    private RpgQuestItemRewards() {
    }

    /** Resolves all item rewards, or rejects the entire grant if any registry entry is missing. */
    public static Optional<List<ResolvedItemReward>> resolve(RpgQuestDefinition definition) {
        // A single unresolvable entry returns empty rather than a partial list, so callers never
        // deliver some rewards while silently dropping others. A definition with no item rewards
        // yields a present, empty list.
        List<ResolvedItemReward> resolved = new ArrayList<>();
        for (RpgQuestCompletionPolicy.ItemReward reward
            : RpgQuestCompletionPolicy.itemRewards(definition)) {
            Item item = ForgeRegistries.ITEMS.getValue(reward.itemId());
            if (item == null || item == Items.f_41852_) {
                // An unknown item id leaves the whole reward list unresolved.
                return Optional.empty();
            }
            resolved.add(new ResolvedItemReward(reward.itemId(), item, reward.amount()));
        }
        return Optional.of(List.copyOf(resolved));
    }

    /** Delivers every undelivered reward that fits, preserving the remainder for later inventory space. */
    public static DeliveryResult deliverPending(
        ServerPlayer player,
        ResourceLocation questId,
        List<ResolvedItemReward> rewards
    ) {
        // Reads the live progress straight from the capability. A player without the capability,
        // or without a record for questId, falls through to null.
        QuestProgress progress = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
            .resolve()
            .map(data -> data.quest(questId).orElse(null))
            .orElse(null);
        // Nothing is delivered unless the quest has been completed at least once, and the whole
        // amount is reported as pending. For example, rewards of 3 and 5 give DeliveryResult(0, 0,
        // 8).
        if (progress == null || progress.status() != QuestProgress.Status.COMPLETED
            || progress.completionCount() <= 0) {
            return new DeliveryResult(0, 0, totalAmount(rewards));
        }

        List<ResourceLocation> acknowledgements = new ArrayList<>();
        int granted = 0;
        int recovered = 0;
        int pending = 0;
        PlayerMainInvWrapper inventory = new PlayerMainInvWrapper(player.m_150109_());
        for (ResolvedItemReward reward : rewards) {
            // Item ids already acknowledged are skipped without adding to any count, so repeated
            // passes over a fully delivered quest return all zeros.
            if (progress.deliveredItemRewards().contains(reward.itemId())) {
                continue;
            }
            if (hasTaggedReward(player, questId, reward)) {
                // Inserted earlier but never acknowledged; reuse the prior grant.
                acknowledgements.add(reward.itemId());
                recovered += reward.amount();
                continue;
            }
            // A fresh tagged stack of the full amount is built for each attempt. The simulated
            // insert (third argument true) receives stack.m_41777_() rather than stack itself, and
            // the real insert happens only when the simulation reports that the entire stack fits.
            ItemStack stack = taggedStack(questId, reward);
            if (!ItemHandlerHelper.insertItemStacked(inventory, stack.m_41777_(), true).m_41619_()) {
                // Wait for main inventory space rather than inserting only part of the reward.
                pending += reward.amount();
                continue;
            }
            // insertItemStacked may merge the stack into existing matching stacks before using
            // empty slots, so one reward can end up spread over several slots.
            ItemStack remainder = ItemHandlerHelper.insertItemStacked(inventory, stack, false);
            if (!remainder.m_41619_()) {
                // This should be impossible after simulation; do not acknowledge a partial insertion.
                MarshalsCharge.LOGGER.error(
                    "Quest {} item reward {} changed between inventory simulation and insertion",
                    questId,
                    reward.itemId()
                );
                // The item id is not acknowledged here. A later pass decides again through
                // hasTaggedReward, which only succeeds once the full tagged amount is present.
                pending += remainder.m_41613_();
                continue;
            }
            acknowledgements.add(reward.itemId());
            granted += reward.amount();
        }

        // Receipts are written after all inserts, in a single QUESTS mutation. Inside it the quest
        // state is rechecked on the live data. The markItemRewardDelivered results are OR-ed
        // together, so the lambda reports a change only if at least one id was newly marked.
        if (!acknowledgements.isEmpty()) {
            boolean recorded = PlayerRpgSyncService.mutateAndSyncIfChanged(
                player,
                data -> {
                    QuestProgress liveProgress = data.quest(questId).orElse(null);
                    if (liveProgress == null
                        || liveProgress.status() != QuestProgress.Status.COMPLETED
                        || liveProgress.completionCount() <= 0) {
                        return false;
                    }
                    boolean changed = false;
                    for (ResourceLocation itemId : acknowledgements) {
                        changed |= liveProgress.markItemRewardDelivered(itemId);
                    }
                    return changed;
                },
                EnumSet.of(PlayerRpgField.QUESTS)
            );
            if (!recorded) {
                // The player still has the tagged items; a later delivery pass recovers these receipts.
                MarshalsCharge.LOGGER.warn(
                    "Quest {} delivered item rewards but could not persist their receipts for {}",
                    questId,
                    player.m_6302_()
                );
            }
        }
        // The counts are items, not rewards: inserting rewards of 4 and 1 gives itemsGranted 5,
        // while a recovered reward of 16 adds 16 to receiptsRecovered.
        return new DeliveryResult(granted, recovered, pending);
    }

    /** Reconciles all completed quests' undelivered item rewards. */
    public static DeliveryResult reconcile(ServerPlayer player) {
        // Deliveries are gathered first and run only after the quests map has been traversed. This
        // way deliverPending's own mutations do not happen during that iteration.
        List<QuestDelivery> deliveries = new ArrayList<>();
        player.getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(data ->
            data.quests().forEach((questId, progress) -> {
                if (progress.status() != QuestProgress.Status.COMPLETED
                    || progress.completionCount() <= 0) {
                    return;
                }
                RpgDefinitionRegistry.instance().findQuest(questId).ifPresent(definition -> {
                    List<RpgQuestCompletionPolicy.ItemReward> declared =
                        RpgQuestCompletionPolicy.itemRewards(definition);
                    // A quest whose declared rewards are all marked delivered is skipped without
                    // calling resolve. An empty declared list fails the isEmpty check, reaches
                    // resolve, gets an empty list back and adds nothing.
                    if (!declared.isEmpty() && declared.stream().allMatch(reward ->
                        progress.deliveredItemRewards().contains(reward.itemId()))) {
                        return;
                    }
                    Optional<List<ResolvedItemReward>> resolved = resolve(definition);
                    if (resolved.isPresent() && !resolved.get().isEmpty()) {
                        deliveries.add(new QuestDelivery(questId, resolved.get()));
                    } else if (resolved.isEmpty()) {
                        MarshalsCharge.LOGGER.warn(
                            "Could not reconcile one or more quest item rewards for {}",
                            player.m_6302_()
                        );
                    }
                });
            })
        );

        // Results fold through plus; for example, (2,0,1) followed by (0,3,0) totals (2,3,1).
        DeliveryResult total = DeliveryResult.empty();
        for (QuestDelivery delivery : deliveries) {
            total = total.plus(deliverPending(player, delivery.questId(), delivery.rewards()));
        }
        return total;
    }

    /**
     * Sums the counts of every slot of player.m_150109_() that holds the reward item with both
     * matching receipt strings. Stacks failing the m_41782_() check are passed over before their
     * tags are read. A reward of 16 split as 10 and 6 across two slots is recovered, while 10
     * alone is not.
     */
    private static boolean hasTaggedReward(
        ServerPlayer player,
        ResourceLocation questId,
        ResolvedItemReward reward
    ) {
        int matchingCount = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(reward.item())
                && stack.m_41782_()
                && questId.toString().equals(stack.m_41783_().m_128461_(RECEIPT_QUEST_TAG))
                && reward.itemId().toString().equals(stack.m_41783_().m_128461_(RECEIPT_ITEM_TAG))) {
                matchingCount += stack.m_41613_();
            }
        }
        return matchingCount >= reward.amount();
    }

    /**
     * The stack carries the full amount and the same two strings that hasTaggedReward compares
     * against later.
     */
    private static ItemStack taggedStack(ResourceLocation questId, ResolvedItemReward reward) {
        ItemStack stack = new ItemStack(reward.item(), reward.amount());
        stack.m_41784_().m_128359_(RECEIPT_QUEST_TAG, questId.toString());
        stack.m_41784_().m_128359_(RECEIPT_ITEM_TAG, reward.itemId().toString());
        return stack;
    }

    /**
     * Used when the quest is not completed, so every reward in the list counts as pending.
     */
    private static int totalAmount(List<ResolvedItemReward> rewards) {
        return rewards.stream().mapToInt(ResolvedItemReward::amount).sum();
    }

    /** One registry-validated reward entry. */
    public record ResolvedItemReward(ResourceLocation itemId, Item item, int amount) {
        /**
         * Non-positive amounts are rejected, so every resolved reward adds at least one item to
         * whichever count it lands in.
         */
        public ResolvedItemReward {
            Objects.requireNonNull(itemId, "itemId");
            Objects.requireNonNull(item, "item");
            if (amount <= 0) {
                throw new IllegalArgumentException("item reward amount must be positive");
            }
        }
    }

    /** Immutable counts describing one reward-delivery pass. */
    public record DeliveryResult(int itemsGranted, int receiptsRecovered, int itemsPending) {
        /**
         * Negative inputs are clamped to zero; for example, DeliveryResult(-1, 2, 0) stores (0, 2,
         * 0).
         */
        public DeliveryResult {
            itemsGranted = Math.max(0, itemsGranted);
            receiptsRecovered = Math.max(0, receiptsRecovered);
            itemsPending = Math.max(0, itemsPending);
        }

        public static DeliveryResult empty() {
            return new DeliveryResult(0, 0, 0);
        }

        /**
         * Adds field by field; the constructor then clamps each sum.
         */
        public DeliveryResult plus(DeliveryResult other) {
            return new DeliveryResult(
                itemsGranted + other.itemsGranted,
                receiptsRecovered + other.receiptsRecovered,
                itemsPending + other.itemsPending
            );
        }
    }

    /**
     * Pairs a quest id with its resolved rewards so reconcile can defer delivery until after the
     * quest map walk.
     */
    private record QuestDelivery(ResourceLocation questId, List<ResolvedItemReward> rewards) {
    }
}
