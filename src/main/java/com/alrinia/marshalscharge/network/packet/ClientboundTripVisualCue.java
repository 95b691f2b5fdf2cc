/*
 * Asks the client to show a Trip visual on one entity for 1 to MAX_DURATION_TICKS ticks; encode
 * writes the entity id and then the duration, and decode reads them back in that order before the
 * same range checks run.
 */
package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

/** Starts a Trip visual on one target entity. */
public record ClientboundTripVisualCue(int targetEntityId, int durationTicks) {
	public static final int MAX_DURATION_TICKS = 60;

	public ClientboundTripVisualCue {
		if (targetEntityId < 0) {
			throw new IllegalArgumentException("Invalid Trip target entity ID " + targetEntityId);
		}
		// A zero duration is rejected, as is anything above 60.
		if (durationTicks <= 0 || durationTicks > MAX_DURATION_TICKS) {
			throw new IllegalArgumentException("Invalid Trip visual duration " + durationTicks);
		}
	}

	public static void encode(ClientboundTripVisualCue message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.targetEntityId);
		buffer.m_130130_(message.durationTicks);
	}

	public static ClientboundTripVisualCue decode(FriendlyByteBuf buffer) {
		return new ClientboundTripVisualCue(buffer.m_130242_(), buffer.m_130242_());
	}
}
