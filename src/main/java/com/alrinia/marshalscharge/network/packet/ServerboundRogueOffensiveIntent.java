package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Has no fields. Decode reads nothing from the buffer and always returns a new empty request.
 */
public record ServerboundRogueOffensiveIntent() {
    public static void encode(
            final ServerboundRogueOffensiveIntent message,
            final FriendlyByteBuf buffer) {
        // Presence of this immutable request is the entire player-authored payload.
    }

    public static ServerboundRogueOffensiveIntent decode(final FriendlyByteBuf buffer) {
        return new ServerboundRogueOffensiveIntent();
    }
}
