/*
 * Carries a client request to cancel Rogue Stealth that has no body: encode writes nothing, and
 * decode accepts only a buffer with no bytes left to read.
 */
package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

public record ServerboundCancelRogueStealth() {
    public static void encode(
            final ServerboundCancelRogueStealth message,
            final FriendlyByteBuf buffer) {
        // The request intentionally carries no player-authored payload.
    }

    public static ServerboundCancelRogueStealth decode(final FriendlyByteBuf buffer) {
        // Any leftover byte means the payload was not empty, so decode throws instead of ignoring
        // it.
        if (buffer.isReadable()) {
            throw new IllegalArgumentException(
                    "Rogue Stealth cancel request must have an empty payload");
        }
        return new ServerboundCancelRogueStealth();
    }
}
