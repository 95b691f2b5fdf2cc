/*
 * Carries a client request to open the class book with no body; decode rejects any buffer that
 * still has bytes to read.
 */
package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

public record ServerboundOpenClassBook() {
    public static void encode(
            final ServerboundOpenClassBook message,
            final FriendlyByteBuf buffer) {
        // No player-authored data is accepted.
    }

    public static ServerboundOpenClassBook decode(final FriendlyByteBuf buffer) {
        // A payload with even one byte left is refused here, not skipped.
        if (buffer.isReadable()) {
            throw new IllegalArgumentException("Class-book open request must have an empty payload");
        }
        return new ServerboundOpenClassBook();
    }
}
