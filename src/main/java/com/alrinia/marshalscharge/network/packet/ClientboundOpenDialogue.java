/*
 * Tells the client to open a dialogue scene, optionally tied to an NPC entity, with a completion
 * token. The constructor needs a scene ID, an NPC ID of -1 or more, and a non-negative token.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Opens a dialogue scene on the client; an NPC entity ID of -1 means no NPC. */
public record ClientboundOpenDialogue(
        ResourceLocation sceneId,
        int npcEntityId,
        int completionToken) {
    public ClientboundOpenDialogue {
        sceneId = Objects.requireNonNull(sceneId, "sceneId");
        if (npcEntityId < -1) {
            throw new IllegalArgumentException(
                    "NPC entity ID cannot be below -1: " + npcEntityId);
        }
        if (completionToken < 0) {
            throw new IllegalArgumentException(
                    "Dialogue completion token cannot be negative");
        }
    }

    public static void encode(
            ClientboundOpenDialogue message,
            FriendlyByteBuf buffer) {
        buffer.m_130085_(message.sceneId);
        // The NPC ID uses writeInt, paired with readInt in decode, rather than m_130130_, so the
        // -1 marker is sent as a plain four-byte signed int with no offset.
        buffer.writeInt(message.npcEntityId);
        buffer.m_130130_(message.completionToken);
    }

    public static ClientboundOpenDialogue decode(
            FriendlyByteBuf buffer) {
        return new ClientboundOpenDialogue(
                buffer.m_130281_(),
                buffer.readInt(),
                buffer.m_130242_());
    }
}
