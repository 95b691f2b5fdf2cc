/*
 * Carries a client report that a dialogue scene was interrupted, with the scene ID, the NPC entity
 * ID and a completion token. The checks live in the constructor, so both locally built and decoded
 * requests go through them.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ServerboundDialogueInterrupted(
        ResourceLocation sceneId,
        int npcEntityId,
        int completionToken) {
    public ServerboundDialogueInterrupted {
        sceneId = Objects.requireNonNull(sceneId, "sceneId");
        // -1 is the lowest entity ID accepted, and anything below it throws.
        if (npcEntityId < -1) {
            throw new IllegalArgumentException("NPC entity ID cannot be below -1");
        }
        if (completionToken < 1) {
            throw new IllegalArgumentException("Dialogue completion token must be positive");
        }
    }

    public static void encode(
            final ServerboundDialogueInterrupted message,
            final FriendlyByteBuf buffer) {
        buffer.m_130085_(message.sceneId);
        // This fixed four-byte int matches readInt in decode, so negative values such as -1 come
        // back exactly.
        buffer.writeInt(message.npcEntityId);
        buffer.m_130130_(message.completionToken);
    }

    public static ServerboundDialogueInterrupted decode(final FriendlyByteBuf buffer) {
        return new ServerboundDialogueInterrupted(
                buffer.m_130281_(),
                buffer.readInt(),
                buffer.m_130242_());
    }
}
