/*
 * Sends the affected player two translated chat lines whenever a quest-canceled or quest-failed
 * event is posted: a colored headline naming the quest title, then a gray next-step hint. For
 * failures, the hint depends on whether the definition's repeatability allows a retry after
 * failure.
 */
package com.alrinia.marshalscharge.rpg.quest;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Presents concise server-side chat feedback for quest cancellation and failure. */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgQuestLifecycleFeedbackEvents {
    private RpgQuestLifecycleFeedbackEvents() {
    }

    @SubscribeEvent
    public static void onQuestCanceled(RpgQuestCanceledEvent event) {
        // Yellow headline, with the quest's translated title key passed as the message argument.
        event.player().m_213846_(Component.m_237110_(
            "message.marshals_charge.quest.canceled",
            Component.m_237115_(event.definition().display().titleKey())
        ).m_130940_(ChatFormatting.YELLOW));
        event.player().m_213846_(Component.m_237115_(
            "message.marshals_charge.quest.canceled_next_step"
        ).m_130940_(ChatFormatting.GRAY));
    }

    @SubscribeEvent
    public static void onQuestFailed(RpgQuestFailedEvent event) {
        // Same layout as cancellation, but the headline is red.
        event.player().m_213846_(Component.m_237110_(
            "message.marshals_charge.quest.failed",
            Component.m_237115_(event.definition().display().titleKey())
        ).m_130940_(ChatFormatting.RED));
        // retryAfterFailure selects the retry hint; otherwise the final-failure hint is shown.
        String nextStepKey = event.definition().repeatability().retryAfterFailure()
            ? "message.marshals_charge.quest.failed_retryable"
            : "message.marshals_charge.quest.failed_final";
        event.player().m_213846_(Component.m_237115_(nextStepKey)
            .m_130940_(ChatFormatting.GRAY));
    }
}
