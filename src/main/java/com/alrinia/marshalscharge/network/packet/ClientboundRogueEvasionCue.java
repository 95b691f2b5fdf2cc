/*
 * Asks the client to play the Evasion cue on one Rogue entity for 1 to MAX_DURATION_TICKS ticks;
 * encode writes the entity id and then the duration, and decode reads them in that order.
 */
package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

/** Asks the client to play the Evasion cue on one Rogue entity. */
public record ClientboundRogueEvasionCue(int rogueEntityId, int durationTicks) {
	public static final int MAX_DURATION_TICKS = 60;

	public ClientboundRogueEvasionCue {
		if (rogueEntityId < 0) {
			throw new IllegalArgumentException("Invalid Rogue entity ID " + rogueEntityId);
		}
		if (durationTicks <= 0 || durationTicks > MAX_DURATION_TICKS) {
			throw new IllegalArgumentException("Invalid Evasion cue duration " + durationTicks);
		}
	}

	public static void encode(ClientboundRogueEvasionCue message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.rogueEntityId);
		buffer.m_130130_(message.durationTicks);
	}

	public static ClientboundRogueEvasionCue decode(FriendlyByteBuf buffer) {
		// Left-to-right argument evaluation makes the first read the entity id and the second the
		// duration.
		return new ClientboundRogueEvasionCue(buffer.m_130242_(), buffer.m_130242_());
	}
}
