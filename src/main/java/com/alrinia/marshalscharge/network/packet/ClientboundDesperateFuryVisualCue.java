/*
 * Carries Desperate Fury presentation timing for one entity: remaining duration, remaining
 * immunity and whether to play the activation. The constructor requires a duration of 1 to 400 and
 * an immunity of 0 to 100 that never exceeds the duration. encode writes the four fields in order,
 * and decode reads them in the same order through the constructor.
 */
package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

/** Server-authoritative local presentation state for Desperate Fury. */
public record ClientboundDesperateFuryVisualCue(
        int entityId,
        int remainingDurationTicks,
        int remainingImmunityTicks,
        boolean playActivation
) {
    public static final int MAX_DURATION_TICKS = 400;
    public static final int MAX_IMMUNITY_TICKS = 100;

    public ClientboundDesperateFuryVisualCue {
        if (entityId < 0) {
            throw new IllegalArgumentException(
                    "Invalid Desperate Fury entity ID " + entityId);
        }
        if (remainingDurationTicks <= 0 ||
                remainingDurationTicks > MAX_DURATION_TICKS) {
            throw new IllegalArgumentException(
                    "Invalid Desperate Fury duration " + remainingDurationTicks);
        }
        // Immunity is bounded by both its own cap and the duration: immunity 80 with duration 50
        // is refused even though 80 is under 100, while immunity 0 is always allowed.
        if (remainingImmunityTicks < 0 ||
                remainingImmunityTicks > MAX_IMMUNITY_TICKS ||
                remainingImmunityTicks > remainingDurationTicks) {
            throw new IllegalArgumentException(
                    "Invalid Desperate Fury immunity " + remainingImmunityTicks);
        }
    }

    public static void encode(
            ClientboundDesperateFuryVisualCue message,
            FriendlyByteBuf buffer
    ) {
        buffer.m_130130_(message.entityId);
        buffer.m_130130_(message.remainingDurationTicks);
        buffer.m_130130_(message.remainingImmunityTicks);
        buffer.writeBoolean(message.playActivation);
    }

    public static ClientboundDesperateFuryVisualCue decode(FriendlyByteBuf buffer) {
        return new ClientboundDesperateFuryVisualCue(
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean()
        );
    }
}
