/*
 * Asks the client to show the Purifying Bloom effects on one entity. The ribbon lasts 1 to
 * MAX_RIBBON_DURATION_TICKS ticks, and the regeneration visual lasts at least as long as the
 * ribbon and at most MAX_REGENERATION_DURATION_TICKS. The seed is not checked and is sent as a
 * full long.
 */
package com.alrinia.marshalscharge.network.packet;

import net.minecraft.network.FriendlyByteBuf;

/** Starts a bounded Purifying Bloom ribbon and regeneration VFX. */
public record ClientboundPurifyingBloomVisualCue(
	int targetEntityId,
	int ribbonDurationTicks,
	int regenerationDurationTicks,
	long visualSeed
) {
	public static final int MAX_RIBBON_DURATION_TICKS = 60;
	public static final int MAX_REGENERATION_DURATION_TICKS = 200;

	public ClientboundPurifyingBloomVisualCue {
		if (targetEntityId < 0) {
			throw new IllegalArgumentException("Invalid Purifying Bloom target entity ID " + targetEntityId);
		}
		if (ribbonDurationTicks <= 0 || ribbonDurationTicks > MAX_RIBBON_DURATION_TICKS) {
			throw new IllegalArgumentException("Invalid Purifying Bloom ribbon duration " + ribbonDurationTicks);
		}
		// The regeneration window may not end before the ribbon: with a 40-tick ribbon, 40 to 200
		// ticks pass and 30 fails.
		if (regenerationDurationTicks < ribbonDurationTicks
			|| regenerationDurationTicks > MAX_REGENERATION_DURATION_TICKS) {
			throw new IllegalArgumentException("Invalid Purifying Bloom regeneration duration " + regenerationDurationTicks);
		}
	}

	public static void encode(ClientboundPurifyingBloomVisualCue message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.targetEntityId);
		buffer.m_130130_(message.ribbonDurationTicks);
		buffer.m_130130_(message.regenerationDurationTicks);
		buffer.writeLong(message.visualSeed);
	}

	public static ClientboundPurifyingBloomVisualCue decode(FriendlyByteBuf buffer) {
		// Decoded values go through the same constructor checks, so an out-of-range duration from
		// the buffer throws.
		return new ClientboundPurifyingBloomVisualCue(
			buffer.m_130242_(),
			buffer.m_130242_(),
			buffer.m_130242_(),
			buffer.readLong()
		);
	}
}
