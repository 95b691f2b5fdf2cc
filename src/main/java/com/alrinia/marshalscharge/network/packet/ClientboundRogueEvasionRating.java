/*
 * Sends the Rogue's Evasion percentage as a single byte, which is enough for the checked range of
 * 0 to 100.
 */
package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

/** Synchronises the Rogue's bounded Evasion percentage. */
public record ClientboundRogueEvasionRating(int percent) {
	public ClientboundRogueEvasionRating {
		if (percent < 0 || percent > 100) {
			throw new IllegalArgumentException("Invalid Evasion percentage " + percent);
		}
	}

	public static void encode(ClientboundRogueEvasionRating message, FriendlyByteBuf buffer) {
		buffer.writeByte(message.percent);
	}

	public static ClientboundRogueEvasionRating decode(FriendlyByteBuf buffer) {
		// readUnsignedByte yields 0 to 255, so any byte above 100 fails in the constructor.
		return new ClientboundRogueEvasionRating(buffer.readUnsignedByte());
	}
}
