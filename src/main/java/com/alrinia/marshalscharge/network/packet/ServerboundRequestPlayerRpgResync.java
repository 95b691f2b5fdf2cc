/*
 * Carries the RPG data revision the client already holds when it asks the server to resync. -1 is
 * the lowest allowed value, and anything below it throws.
 */
package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

public record ServerboundRequestPlayerRpgResync(int knownRevision) {
    public ServerboundRequestPlayerRpgResync {
        if (knownRevision < -1) {
            throw new IllegalArgumentException("Known RPG revision cannot be below -1");
        }
    }

    public static void encode(
            final ServerboundRequestPlayerRpgResync message,
            final FriendlyByteBuf buffer) {
        // Written as a fixed four-byte int and read back with readInt, so -1 and any revision up
        // to Integer.MAX_VALUE round-trip.
        buffer.writeInt(message.knownRevision);
    }

    public static ServerboundRequestPlayerRpgResync decode(final FriendlyByteBuf buffer) {
        return new ServerboundRequestPlayerRpgResync(buffer.readInt());
    }
}
