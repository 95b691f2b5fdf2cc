/*
 * Tells the client to open the dialogue choice menu named by menuId for an NPC, with a choice
 * token. Unlike the scene message, an NPC is required here: the ID must be 0 or above and the
 * token at least 1. The three fields are written and read in the same order, and decode passes
 * them through the constructor.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Opens the client-side dialogue choice menu for an NPC.
 */
public record ClientboundOpenDialogueChoices(
        ResourceLocation menuId,
        int npcEntityId,
        int choiceToken
) {
    public ClientboundOpenDialogueChoices {
        menuId = Objects.requireNonNull(menuId, "menuId");
        if (npcEntityId < 0) {
            throw new IllegalArgumentException("NPC entity ID cannot be negative");
        }
        if (choiceToken < 1) {
            throw new IllegalArgumentException(
                    "Dialogue choice token must be positive");
        }
    }

    public static void encode(
            ClientboundOpenDialogueChoices message,
            FriendlyByteBuf buffer
    ) {
        buffer.m_130085_(message.menuId);
        buffer.m_130130_(message.npcEntityId);
        buffer.m_130130_(message.choiceToken);
    }

    public static ClientboundOpenDialogueChoices decode(FriendlyByteBuf buffer) {
        return new ClientboundOpenDialogueChoices(
                buffer.m_130281_(),
                buffer.m_130242_(),
                buffer.m_130242_()
        );
    }
}
