/*
 * Asks the client to show a Verdant Pulse visual on one entity for 1 to MAX_DURATION_TICKS ticks,
 * with a seed for the visual. Encode writes the id, duration and seed in that order, and decode
 * reads them back the same way.
 */
package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

/** Starts a bounded Verdant Pulse visual on one target entity. */
public record ClientboundVerdantPulseVisualCue(int targetEntityId, int durationTicks, long visualSeed) {
	public static final int MAX_DURATION_TICKS = 60;

	public ClientboundVerdantPulseVisualCue {
		if (targetEntityId < 0) {
			throw new IllegalArgumentException("Invalid Verdant Pulse target entity ID " + targetEntityId);
		}
		// Only the id and duration are checked; any long, negative values included, is accepted as
		// the seed.
		if (durationTicks <= 0 || durationTicks > MAX_DURATION_TICKS) {
			throw new IllegalArgumentException("Invalid Verdant Pulse visual duration " + durationTicks);
		}
	}

	public static void encode(ClientboundVerdantPulseVisualCue message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.targetEntityId);
		buffer.m_130130_(message.durationTicks);
		buffer.writeLong(message.visualSeed);
	}

	public static ClientboundVerdantPulseVisualCue decode(FriendlyByteBuf buffer) {
		return new ClientboundVerdantPulseVisualCue(buffer.m_130242_(), buffer.m_130242_(), buffer.readLong());
	}
}
