/*
 * Describes a Challenge visual cue: the challenger, an optional target, a duration in ticks, a
 * radius and whether to play a wave. The constructor enforces ranges: duration 1 to 200, radius
 * finite and above 0 up to 32, and target -1 or above. It also requires the wave when there is no
 * target. encode writes the fields in declaration order with the target shifted up by one, and
 * decode undoes the shift and re-validates through the constructor.
 */
package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

/** Communicates successful Challenge presentation facts. */
public record ClientboundChallengeVisualCue(
        int challengerEntityId,
        int targetEntityId,
        int durationTicks,
        float radius,
        boolean playWave
) {
    public static final int NO_TARGET = -1;
    public static final int MAX_DURATION_TICKS = 200;
    public static final float MAX_RADIUS = 32.0F;

    public ClientboundChallengeVisualCue {
        if (challengerEntityId < 0) {
            throw new IllegalArgumentException(
                    "Invalid Challenge actor entity ID " + challengerEntityId);
        }
        if (targetEntityId < NO_TARGET) {
            throw new IllegalArgumentException(
                    "Invalid Challenge target entity ID " + targetEntityId);
        }
        // With no target, the wave flag must be set; for example, target -1 with playWave false
        // throws, while target -1 with playWave true passes.
        if (targetEntityId == NO_TARGET && !playWave) {
            throw new IllegalArgumentException(
                    "A targetless Challenge cue must play the wave");
        }
        if (durationTicks <= 0 || durationTicks > MAX_DURATION_TICKS) {
            throw new IllegalArgumentException(
                    "Invalid Challenge visual duration " + durationTicks);
        }
        if (!Float.isFinite(radius) || radius <= 0.0F || radius > MAX_RADIUS) {
            throw new IllegalArgumentException(
                    "Invalid Challenge visual radius " + radius);
        }
    }

    public static void encode(
            ClientboundChallengeVisualCue message,
            FriendlyByteBuf buffer
    ) {
        buffer.m_130130_(message.challengerEntityId);
        // Shifted by one so the targetless marker encodes as a non-negative VarInt.
        buffer.m_130130_(message.targetEntityId + 1);
        buffer.m_130130_(message.durationTicks);
        buffer.writeFloat(message.radius);
        buffer.writeBoolean(message.playWave);
    }

    public static ClientboundChallengeVisualCue decode(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right, matching the write order. The second read has one
        // subtracted, so a wire value of 0 becomes NO_TARGET and 6 becomes entity 5.
        return new ClientboundChallengeVisualCue(
                buffer.m_130242_(),
                buffer.m_130242_() - 1,
                buffer.m_130242_(),
                buffer.readFloat(),
                buffer.readBoolean()
        );
    }
}
