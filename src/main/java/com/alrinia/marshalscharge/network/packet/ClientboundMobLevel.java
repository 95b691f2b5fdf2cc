/*
 * Carries an entity's mob level, profile ID and fixed flag, or a removal when the level is 0.
 * Levels must lie in 0 to 50 with a non-negative entity ID, and a profile is required only above
 * 0. encode writes the profile and flag only for positive levels, so decode stops after the level
 * when it reads 0 and returns remove.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Server's authoritative RPG mob-level presentation state for one loaded entity. */
public record ClientboundMobLevel(
        int entityId,
        int level,
        ResourceLocation profileId,
        boolean fixed
) {
    public ClientboundMobLevel {
        if (entityId < 0 || level < 0 || level > 50) {
            throw new IllegalArgumentException("Invalid mob level snapshot");
        }
        if (level > 0) profileId = Objects.requireNonNull(profileId, "profileId");
    }

    public static ClientboundMobLevel remove(int entityId) {
        // A removal carries level 0, a null profile and fixed false; the constructor accepts the
        // null because it only demands a profile above level 0.
        return new ClientboundMobLevel(entityId, 0, null, false);
    }

    public static void encode(ClientboundMobLevel message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.m_130130_(message.level);
        if (message.level > 0) {
            buffer.m_130085_(message.profileId);
            buffer.writeBoolean(message.fixed);
        }
    }

    public static ClientboundMobLevel decode(FriendlyByteBuf buffer) {
        int entityId = buffer.m_130242_();
        int level = buffer.m_130242_();
        if (level == 0) return remove(entityId);
        return new ClientboundMobLevel(
                entityId,
                level,
                buffer.m_130281_(),
                buffer.readBoolean()
        );
    }
}
