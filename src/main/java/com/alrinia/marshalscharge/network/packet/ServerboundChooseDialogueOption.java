/*
 * Carries a dialogue choice from client to server: the menu ID, the NPC entity ID, the chosen
 * option ID and a choice token. The constructor runs both when the request is built and inside
 * decode, and it requires both IDs, a non-negative entity ID and a token of at least 1.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ServerboundChooseDialogueOption(
        ResourceLocation menuId,
        int npcEntityId,
        ResourceLocation choiceId,
        int choiceToken) {
    public ServerboundChooseDialogueOption {
        menuId = Objects.requireNonNull(menuId, "menuId");
        choiceId = Objects.requireNonNull(choiceId, "choiceId");
        // Unlike the close, finish and interrupt requests, -1 is rejected here, so a choice always
        // names an entity ID of 0 or more.
        if (npcEntityId < 0) {
            throw new IllegalArgumentException("NPC entity ID cannot be negative");
        }
        if (choiceToken < 1) {
            throw new IllegalArgumentException("Dialogue choice token must be positive");
        }
    }

    public static void encode(
            final ServerboundChooseDialogueOption message,
            final FriendlyByteBuf buffer) {
        // decode reads menu ID, entity ID, choice ID and token in this same order, so one side's
        // order cannot change without the other's.
        buffer.m_130085_(message.menuId);
        buffer.m_130130_(message.npcEntityId);
        buffer.m_130085_(message.choiceId);
        buffer.m_130130_(message.choiceToken);
    }

    public static ServerboundChooseDialogueOption decode(final FriendlyByteBuf buffer) {
        return new ServerboundChooseDialogueOption(
                buffer.m_130281_(),
                buffer.m_130242_(),
                buffer.m_130281_(),
                buffer.m_130242_());
    }
}
