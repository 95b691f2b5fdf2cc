/*
 * Carries a client report that a dialogue scene was closed, naming the scene, the NPC entity ID
 * and a completion token. The values are checked in the constructor, which decode also goes
 * through.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ServerboundDialogueClosed(
        ResourceLocation sceneId,
        int npcEntityId,
        int completionToken) {
    public ServerboundDialogueClosed {
        sceneId = Objects.requireNonNull(sceneId, "sceneId");
        // -1 is the lowest accepted entity ID; -2 or anything lower throws.
        if (npcEntityId < -1) {
            throw new IllegalArgumentException("NPC entity ID cannot be below -1");
        }
        if (completionToken < 1) {
            throw new IllegalArgumentException("Dialogue completion token must be positive");
        }
    }

    public static void encode(
            final ServerboundDialogueClosed message,
            final FriendlyByteBuf buffer) {
        buffer.m_130085_(message.sceneId);
        // writeInt and readInt use a fixed four bytes, so an entity ID of -1 round-trips
        // unchanged.
        buffer.writeInt(message.npcEntityId);
        buffer.m_130130_(message.completionToken);
    }

    public static ServerboundDialogueClosed decode(final FriendlyByteBuf buffer) {
        return new ServerboundDialogueClosed(
                buffer.m_130281_(),
                buffer.readInt(),
                buffer.m_130242_());
    }
}
