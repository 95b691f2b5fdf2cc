/*
 * Carries a client report that a dialogue scene finished, with the scene ID, the NPC entity ID and
 * a completion token. It uses the same wire layout and checks as the close and interrupt requests,
 * applied in the constructor that decode calls.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ServerboundDialogueFinished(
        ResourceLocation sceneId,
        int npcEntityId,
        int completionToken) {
    public ServerboundDialogueFinished {
        sceneId = Objects.requireNonNull(sceneId, "sceneId");
        // An entity ID of -1 is allowed; -2 or lower throws.
        if (npcEntityId < -1) {
            throw new IllegalArgumentException("NPC entity ID cannot be below -1");
        }
        if (completionToken < 1) {
            throw new IllegalArgumentException("Dialogue completion token must be positive");
        }
    }

    public static void encode(
            final ServerboundDialogueFinished message,
            final FriendlyByteBuf buffer) {
        buffer.m_130085_(message.sceneId);
        // The entity ID is written as a fixed four-byte int, matched by readInt in decode, so -1
        // survives the trip.
        buffer.writeInt(message.npcEntityId);
        buffer.m_130130_(message.completionToken);
    }

    public static ServerboundDialogueFinished decode(final FriendlyByteBuf buffer) {
        return new ServerboundDialogueFinished(
                buffer.m_130281_(),
                buffer.readInt(),
                buffer.m_130242_());
    }
}
