/*
 * Carries a client-bound cue naming an entity, a duration in ticks and a seed, and converts it to
 * and from a FriendlyByteBuf. The compact constructor runs both when the sender builds the cue and
 * inside decode, so out-of-range values are rejected before sending and again on receipt.
 */
package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

public record ClientboundWellspringVisualCue(
        int targetEntityId,
        int durationTicks,
        long visualSeed
) {
    public static final int MAX_DURATION_TICKS = 44;

    public ClientboundWellspringVisualCue {
        if (targetEntityId < 0) {
            throw new IllegalArgumentException("Invalid Wellspring target entity ID " + targetEntityId);
        }
        // The duration must be 1 to 44 inclusive, so 0 or 45 throw.
        if (durationTicks <= 0 || durationTicks > MAX_DURATION_TICKS) {
            throw new IllegalArgumentException("Invalid Wellspring visual duration " + durationTicks);
        }
    }

    public static void encode(
            final ClientboundWellspringVisualCue message,
            final FriendlyByteBuf buffer) {
        // Field order must match decode: the entity ID, then the duration, then the seed as a
        // fixed eight-byte long.
        buffer.m_130130_(message.targetEntityId);
        buffer.m_130130_(message.durationTicks);
        buffer.writeLong(message.visualSeed);
    }

    public static ClientboundWellspringVisualCue decode(final FriendlyByteBuf buffer) {
        return new ClientboundWellspringVisualCue(
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readLong());
    }
}
