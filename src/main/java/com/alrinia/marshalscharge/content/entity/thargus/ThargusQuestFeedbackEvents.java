/*
 * Listens on the Forge event bus for quest start and completion events and turns them into player
 * feedback for the quests matched by ThargusInteractionService constants. Each handler compares
 * the quest id against a fixed chain of constants, and an id that matches none of them produces no
 * output. For a matched quest it first calls DialoguePresentationRetryService.enqueue with the
 * definition's dialogue. Only when that returns false does it fall back to three translated lines
 * built from a per-quest key prefix. Status lines always follow: the title and objective progress
 * on start, or the title, unlocked recipes, delivery state and experience on completion.
 */
package com.alrinia.marshalscharge.content.entity.thargus;

import com.alrinia.marshalscharge.dialogue.DialoguePresentationRetryService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletedEvent;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestStartedEvent;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge")
public final class ThargusQuestFeedbackEvents {
    /**
     * The private constructor keeps this a holder of static handlers only.
     */
    private ThargusQuestFeedbackEvents() {
    }

    /**
     * Picks a key prefix ending in ".offer." so that presentThreeLines can append the digits 1 to
     * 3 to it.
     */
    @SubscribeEvent
    public static void onQuestStarted(RpgQuestStartedEvent event) {
        String dialoguePrefix;
        if (event.definition().id().equals(ThargusInteractionService.IRON_LONGSWORD_QUEST_ID)) {
            dialoguePrefix = "dialogue.marshals_charge.thargus.iron_longsword.offer.";
        } else if (event.definition().id().equals(ThargusInteractionService.STRIDE_ARMOR_QUEST_ID)) {
            dialoguePrefix = "dialogue.marshals_charge.thargus.stride_armor.offer.";
        } else if (event.definition().id().equals(ThargusInteractionService.DIAMOND_POLEARM_QUEST_ID)) {
            dialoguePrefix = "dialogue.marshals_charge.thargus.diamond_polearm.offer.";
        } else if (event.definition().id().equals(ThargusInteractionService.DIAMOND_LONGSWORD_QUEST_ID)) {
            dialoguePrefix = "dialogue.marshals_charge.thargus.diamond_longsword.offer.";
        } else if (event.definition().id().equals(ThargusInteractionService.ORDER_ARMOR_QUEST_ID)) {
            dialoguePrefix = "dialogue.marshals_charge.thargus.order_armor.offer.";
        } else if (event.definition().id().equals(ThargusInteractionService.NETHERITE_HALBERD_QUEST_ID)) {
            dialoguePrefix = "dialogue.marshals_charge.thargus.netherite_halberd.offer.";
        } else if (event.definition().id().equals(ThargusInteractionService.NETHERITE_LONGSWORD_QUEST_ID)) {
            dialoguePrefix = "dialogue.marshals_charge.thargus.netherite_longsword.offer.";
        } else if (event.definition().id().equals(ThargusInteractionService.REGAL_ARMOR_QUEST_ID)) {
            dialoguePrefix = "dialogue.marshals_charge.thargus.regal_armor.offer.";
        } else {
            // The iron spear quest has a completion branch but no branch here, so it falls through
            // and gets no start feedback at all.
            return;
        }
        // The new-commission notice is passed to m_213846_ before the dialogue is attempted, so it
        // comes ahead of the offer text.
        event.player().m_213846_(Component.m_237115_("message.marshals_charge.quest.new_commission")
                .m_130940_(ChatFormatting.AQUA));
        // enqueue reports whether the onOffer dialogue was opened, and a false result selects the
        // chat fallback below.
        boolean opened = DialoguePresentationRetryService.enqueue(
                event.player(),
                event.definition().dialogue().onOffer()
        );
        if (!opened) {
            // Fallback example: with the iron_longsword prefix this builds keys ending in
            // .offer.1, .offer.2 and .offer.3.
            presentThreeLines(event, dialoguePrefix);
        }
        // Sent whether or not the dialogue opened; the quest title key is nested as the argument
        // of the started message.
        event.player().m_213846_(Component.m_237110_(
                "message.marshals_charge.quest.started",
                Component.m_237115_(event.definition().display().titleKey())
        ).m_130940_(ChatFormatting.AQUA));
        event.player().m_213846_(Component.m_237115_("message.marshals_charge.quest.objectives")
                .m_130940_(ChatFormatting.YELLOW));
        // Objective progress is delegated to ThargusInteractionService only after the YELLOW
        // objectives header, which keeps the header above it.
        ThargusInteractionService.presentObjectiveProgress(event.player(), event.definition());
    }

    @SubscribeEvent
    public static void onQuestCompleted(RpgQuestCompletedEvent event) {
        // Each matching id routes to a helper that fixes that quest's completion prefix, recipe
        // keys and optional granted item.
        if (event.definition().id().equals(ThargusInteractionService.IRON_SPEAR_QUEST_ID)) {
            presentIronSpearCompletion(event);
        } else if (event.definition().id().equals(ThargusInteractionService.IRON_LONGSWORD_QUEST_ID)) {
            presentIronLongswordCompletion(event);
        } else if (event.definition().id().equals(ThargusInteractionService.STRIDE_ARMOR_QUEST_ID)) {
            presentStrideArmorCompletion(event);
        } else if (event.definition().id().equals(ThargusInteractionService.DIAMOND_POLEARM_QUEST_ID)) {
            presentDiamondPolearmCompletion(event);
        } else if (event.definition().id().equals(ThargusInteractionService.DIAMOND_LONGSWORD_QUEST_ID)) {
            presentDiamondLongswordCompletion(event);
        } else if (event.definition().id().equals(ThargusInteractionService.ORDER_ARMOR_QUEST_ID)) {
            presentOrderArmorCompletion(event);
        } else if (event.definition().id().equals(ThargusInteractionService.NETHERITE_HALBERD_QUEST_ID)) {
            presentNetheriteHalberdCompletion(event);
        } else if (event.definition().id().equals(ThargusInteractionService.NETHERITE_LONGSWORD_QUEST_ID)) {
            presentNetheriteLongswordCompletion(event);
        } else if (event.definition().id().equals(ThargusInteractionService.REGAL_ARMOR_QUEST_ID)) {
            presentRegalArmorCompletion(event);
        }
    }

    /**
     * Iron spear passes a null granted-item key, so no awarded or pending line can be shown for
     * it.
     */
    private static void presentIronSpearCompletion(RpgQuestCompletedEvent event) {
        presentCompletion(
                event,
                "dialogue.marshals_charge.thargus.iron_spear.complete.",
                List.of("item.marshals_charge.marshal_iron_spear"),
                null
        );
    }

    /**
     * The longsword quests pass their own item key as the granted item, which lets
     * presentCommonRewards report the delivery outcome.
     */
    private static void presentIronLongswordCompletion(RpgQuestCompletedEvent event) {
        presentCompletion(
                event,
                "dialogue.marshals_charge.thargus.iron_longsword.complete.",
                List.of("item.marshals_charge.marshal_iron_longsword"),
                "item.marshals_charge.marshal_iron_longsword"
        );
    }

    private static void presentStrideArmorCompletion(RpgQuestCompletedEvent event) {
        // The armor sets list four recipe keys, one per piece, and pass null, so the delivery
        // lines are skipped.
        presentCompletion(
                event,
                "dialogue.marshals_charge.thargus.stride_armor.complete.",
                List.of(
                        "item.marshals_charge.marshal_stride_helmet",
                        "item.marshals_charge.marshal_stride_chestplate",
                        "item.marshals_charge.marshal_stride_leggings",
                        "item.marshals_charge.marshal_stride_boots"
                ),
                null
        );
    }

    private static void presentDiamondPolearmCompletion(RpgQuestCompletedEvent event) {
        presentCompletion(
                event,
                "dialogue.marshals_charge.thargus.diamond_polearm.complete.",
                List.of("item.marshals_charge.marshal_diamond_polearm"),
                null
        );
    }

    private static void presentDiamondLongswordCompletion(RpgQuestCompletedEvent event) {
        presentCompletion(
                event,
                "dialogue.marshals_charge.thargus.diamond_longsword.complete.",
                List.of("item.marshals_charge.marshal_diamond_longsword"),
                "item.marshals_charge.marshal_diamond_longsword"
        );
    }

    private static void presentOrderArmorCompletion(RpgQuestCompletedEvent event) {
        presentCompletion(
                event,
                "dialogue.marshals_charge.thargus.order_armor.complete.",
                List.of(
                        "item.marshals_charge.marshal_order_helmet",
                        "item.marshals_charge.marshal_order_chestplate",
                        "item.marshals_charge.marshal_order_leggings",
                        "item.marshals_charge.marshal_order_boots"
                ),
                null
        );
    }

    private static void presentNetheriteHalberdCompletion(RpgQuestCompletedEvent event) {
        presentCompletion(
                event,
                "dialogue.marshals_charge.thargus.netherite_halberd.complete.",
                List.of("item.marshals_charge.marshal_netherite_halberd"),
                null
        );
    }

    private static void presentNetheriteLongswordCompletion(RpgQuestCompletedEvent event) {
        presentCompletion(
                event,
                "dialogue.marshals_charge.thargus.netherite_longsword.complete.",
                List.of("item.marshals_charge.marshal_netherite_longsword"),
                "item.marshals_charge.marshal_netherite_longsword"
        );
    }

    private static void presentRegalArmorCompletion(RpgQuestCompletedEvent event) {
        presentCompletion(
                event,
                "dialogue.marshals_charge.thargus.regal_armor.complete.",
                List.of(
                        "item.marshals_charge.marshal_regal_helmet",
                        "item.marshals_charge.marshal_regal_chestplate",
                        "item.marshals_charge.marshal_regal_leggings",
                        "item.marshals_charge.marshal_regal_boots"
                ),
                null
        );
    }

    /**
     * Sends prefix+1 through prefix+3 in GOLD; this overload and the next are identical except for
     * the event type they accept.
     */
    private static void presentThreeLines(RpgQuestStartedEvent event, String translationPrefix) {
        for (int line = 1; line <= 3; line++) {
            event.player().m_213846_(Component.m_237115_(translationPrefix + line)
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    private static void presentThreeLines(RpgQuestCompletedEvent event, String translationPrefix) {
        for (int line = 1; line <= 3; line++) {
            event.player().m_213846_(Component.m_237115_(translationPrefix + line)
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    /**
     * Tries the definition's onComplete dialogue, falls back to the three completion lines if it
     * did not open, then always appends the reward summary.
     */
    private static void presentCompletion(
            RpgQuestCompletedEvent event,
            String translationPrefix,
            List<String> recipeItemTranslationKeys,
            String grantedItemTranslationKey
    ) {
        boolean opened = DialoguePresentationRetryService.enqueue(
                event.player(),
                event.definition().dialogue().onComplete()
        );
        if (!opened) {
            presentThreeLines(event, translationPrefix);
        }
        presentCommonRewards(event, recipeItemTranslationKeys, grantedItemTranslationKey);
    }

    /**
     * Builds the summary in a fixed order: the completed title in AQUA, one recipe line per key in
     * list order, at most one delivery line, then experience.
     */
    private static void presentCommonRewards(
            RpgQuestCompletedEvent event,
            List<String> recipeItemTranslationKeys,
            String grantedItemTranslationKey
    ) {
        event.player().m_213846_(Component.m_237110_(
                "message.marshals_charge.quest.completed",
                Component.m_237115_(event.definition().display().titleKey())
        ).m_130940_(ChatFormatting.AQUA));
        // One GREEN line per key: the four armor keys give four lines, and an empty list would
        // give none.
        recipeItemTranslationKeys.forEach(itemTranslationKey -> event.player().m_213846_(Component.m_237110_(
                "message.marshals_charge.quest.recipe_unlocked",
                Component.m_237115_(itemTranslationKey)
        ).m_130940_(ChatFormatting.GREEN)));
        // Granted takes precedence over pending. With itemsGranted 1 and itemsPending 1, only
        // item_awarded is sent. With 0 and 1, item_pending is sent in YELLOW. With 0 and 0, or a
        // null key, nothing is sent.
        if (grantedItemTranslationKey != null && event.itemDelivery().itemsGranted() > 0) {
            event.player().m_213846_(Component.m_237110_(
                    "message.marshals_charge.quest.item_awarded",
                    Component.m_237115_(grantedItemTranslationKey)
            ).m_130940_(ChatFormatting.GREEN));
        } else if (grantedItemTranslationKey != null && event.itemDelivery().itemsPending() > 0) {
            event.player().m_213846_(Component.m_237110_(
                    "message.marshals_charge.quest.item_pending",
                    Component.m_237115_(grantedItemTranslationKey)
            ).m_130940_(ChatFormatting.YELLOW));
        }
        // A null experienceAward skips this line; otherwise appliedExperience is passed as the
        // message argument.
        if (event.experienceAward() != null) {
            event.player().m_213846_(Component.m_237110_(
                    "message.marshals_charge.quest.experience_awarded",
                    event.experienceAward().appliedExperience()
            ).m_130940_(ChatFormatting.GREEN));
        }
    }
}
