/*
 * Reacts to quest start and completion events for quests whose giver is Dordrict, printing the
 * commission dialogue, status messages, objectives and rewards. Each handler first queues the
 * quest's dialogue scene through DialoguePresentationRetryService. If queuing is refused, it
 * prints three numbered fallback lines whose keys come from dialoguePrefix. Objective lines reuse
 * DordrictInteractionService.presentObjectiveProgress, so they match those shown when talking to
 * Dordrict.
 */
package com.alrinia.marshalscharge.content.entity.dordrict;

import com.alrinia.marshalscharge.dialogue.DialoguePresentationRetryService;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletedEvent;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestStartedEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "marshals_charge")
public final class DordrictQuestFeedbackEvents {

    private DordrictQuestFeedbackEvents() {
    }

    @SubscribeEvent
    public static void onQuestStarted(RpgQuestStartedEvent event) {
        // The natural order quest is skipped because openCommission shows its own introduction
        // when it starts it; only later Dordrict commissions get the new_commission notice here.
        if (!DordrictInteractionService.DORDRICT_ID.equals(event.definition().giverId())
                || DordrictInteractionService.NATURAL_ORDER_QUEST_ID.equals(event.definition().id())) {
            return;
        }
        event.player().m_213846_(
                Component.m_237115_("message.marshals_charge.dordrict.new_commission")
                        .m_130940_(ChatFormatting.AQUA)
        );
        if (!DialoguePresentationRetryService.enqueue(
                event.player(),
                event.definition().dialogue().onOffer()
        )) {
            presentLines(event.player(), dialoguePrefix(event.definition(), "offer"), 3);
        }
        event.player().m_213846_(Component.m_237110_(
                        "message.marshals_charge.quest.started",
                        Component.m_237115_(event.definition().display().titleKey())
                )
                .m_130940_(ChatFormatting.AQUA));
        event.player().m_213846_(Component.m_237115_("message.marshals_charge.quest.objectives")
                .m_130940_(ChatFormatting.YELLOW));
        DordrictInteractionService.presentObjectiveProgress(event.player(), event.definition());
    }

    @SubscribeEvent
    public static void onQuestCompleted(RpgQuestCompletedEvent event) {
        // Unlike the start handler, this runs for every Dordrict quest, including the natural
        // order one.
        if (!DordrictInteractionService.DORDRICT_ID.equals(event.definition().giverId())) {
            return;
        }

        if (!DialoguePresentationRetryService.enqueue(
                event.player(),
                event.definition().dialogue().onComplete()
        )) {
            presentLines(event.player(), dialoguePrefix(event.definition(), "complete"), 3);
        }
        event.player().m_213846_(Component.m_237110_(
                        "message.marshals_charge.quest.completed",
                        Component.m_237115_(event.definition().display().titleKey())
                )
                .m_130940_(ChatFormatting.AQUA));

        // Only UNLOCK_RECIPE rewards are announced, one green line per unlocked item; other reward
        // types print nothing here.
        event.definition().rewards().stream()
                .filter(reward -> reward.type() == RpgQuestDefinition.RewardType.UNLOCK_RECIPE)
                .forEach(reward -> event.player().m_213846_(
                        Component.m_237110_(
                                        "message.marshals_charge.quest.recipe_unlocked",
                                        itemName(reward.targetId())
                                )
                                .m_130940_(ChatFormatting.GREEN)
                ));
        // The experience line appears only when the event carries an award, and it shows that
        // award's appliedExperience.
        if (event.experienceAward() != null) {
            event.player().m_213846_(Component.m_237110_(
                            "message.marshals_charge.quest.experience_awarded",
                            event.experienceAward().appliedExperience()
                    )
                    .m_130940_(ChatFormatting.GREEN));
        }
    }

    /**
     * Falls back to the raw id text when the registry returns null for the id.
     */
    private static Component itemName(ResourceLocation itemId) {
        final Item item = ForgeRegistries.ITEMS.getValue(itemId);
        return item == null
                ? Component.m_237113_(itemId.toString())
                : item.m_41466_();
    }

    /**
     * Uses the last path segment of the quest id: druid/iron_armor with phase offer gives
     * dialogue.marshals_charge.dordrict.iron_armor.offer., and a path with no slash is used whole
     * because lastIndexOf returns -1.
     */
    private static String dialoguePrefix(RpgQuestDefinition definition, String phase) {
        final String path = definition.id().m_135815_();
        final String commission = path.substring(path.lastIndexOf('/') + 1);
        return "dialogue.marshals_charge.dordrict." + commission + "." + phase + ".";
    }

    /**
     * Appends the numbers 1 to count to the prefix, so a count of 3 prints gold lines for keys
     * ending .1, .2 and .3.
     */
    private static void presentLines(ServerPlayer player, String translationPrefix, int count) {
        for (int line = 1; line <= count; line++) {
            player.m_213846_(Component.m_237115_(translationPrefix + line)
                    .m_130940_(ChatFormatting.GOLD));
        }
    }
}
