/*
 * Entries start with burstEmitted false, and claimBurst flips it once, so each cast hands out its
 * burst a single time. A later cue for the same target replaces the entry with a fresh, unclaimed
 * one. tick expires casts by duration, frame snapshots them with a fractional time, and reset
 * clears both the map and the counter.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.network.packet.ClientboundWellspringVisualCue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the short-lived client presentation for wellspring casts, keyed by target entity.
 */
public final class ClientWellspringVisualState {
	private static final Map<Integer, WellspringVisual> CASTS_BY_TARGET = new LinkedHashMap<>();
	private static long clientTicks;

	private ClientWellspringVisualState() {
	}

	public static synchronized void accept(final ClientboundWellspringVisualCue message) {
		// A new cast always starts with its burst unclaimed.
		CASTS_BY_TARGET.put(message.targetEntityId(), new WellspringVisual(
				message.targetEntityId(),
				clientTicks,
				message.durationTicks(),
				message.visualSeed(),
				false
		));
	}

	public static synchronized void tick() {
		clientTicks++;
		CASTS_BY_TARGET.values().removeIf(visual -> clientTicks - visual.startTick() >= visual.durationTicks());
	}

	/**
	 * Claims the one-shot burst for a cast once its burst tick is reached.
	 */
	static synchronized boolean claimBurst(
			final int targetEntityId,
			final long visualSeed,
			final double age,
			final int burstTick
	) {
		final WellspringVisual visual = CASTS_BY_TARGET.get(targetEntityId);
		// Fails when no cast is stored, when the seed differs from the stored cast's, when the
		// burst is already claimed, or before the burst tick; with burstTick 8, age 7.9 returns
		// false and age 8.0 returns true only once.
		if (visual == null || visual.visualSeed() != visualSeed || visual.burstEmitted() || age < burstTick) {
			return false;
		}
		// Records are immutable, so the claim is saved by replacing the entry; putting to an
		// existing key keeps its place in the LinkedHashMap order.
		CASTS_BY_TARGET.put(targetEntityId, new WellspringVisual(
				visual.targetEntityId(),
				visual.startTick(),
				visual.durationTicks(),
				visual.visualSeed(),
				true
		));
		// A true result means this caller alone owns the burst for this cast.
		return true;
	}

	public static synchronized void reset() {
		CASTS_BY_TARGET.clear();
		clientTicks = 0L;
	}

	static synchronized VisualFrame frame(final float partialTick) {
		return new VisualFrame(clientTicks + partialTick, List.copyOf(CASTS_BY_TARGET.values()));
	}

	record VisualFrame(double time, List<WellspringVisual> casts) {
	}

	record WellspringVisual(
			int targetEntityId,
			long startTick,
			int durationTicks,
			long visualSeed,
			boolean burstEmitted
	) {
	}
}
