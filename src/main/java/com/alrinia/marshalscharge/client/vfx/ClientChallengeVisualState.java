/*
 * Keeps client-side timelines for challenge cues, all measured against one tick counter that tick
 * advances. accept can record a wave keyed by challenger id and, when the cue names a target, a
 * marker keyed by target id, each stamped with the current counter. tick removes waves after
 * WAVE_TICKS and markers after their own duration. frame snapshots both maps with a fractional
 * time for drawing, and reset empties them and zeroes the counter. Every method locks on the
 * class, so a frame never sees a half-applied update.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.network.packet.ClientboundChallengeVisualCue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClientChallengeVisualState {
	static final int WAVE_TICKS = 40;
	private static final Map<Integer, WaveVisual> WAVES_BY_CHALLENGER = new LinkedHashMap<>();
	private static final Map<Integer, MarkerVisual> MARKERS_BY_TARGET = new LinkedHashMap<>();
	private static long clientTicks;

	private ClientChallengeVisualState() {
	}

	public static synchronized void accept(final ClientboundChallengeVisualCue message) {
		if (message.playWave()) {
			// A repeat cue for the same challenger replaces the old wave and restarts it from the
			// current tick.
			WAVES_BY_CHALLENGER.put(message.challengerEntityId(), new WaveVisual(message.challengerEntityId(), clientTicks, message.radius()));
			MarshalsCharge.LOGGER.info("Challenge wave cue accepted for entity {} at client tick {} (radius {})",
					message.challengerEntityId(),
					clientTicks,
					message.radius());
		}
		// A target id of NO_TARGET means the cue has no marker. The wave flag is checked
		// separately, so one cue may add both, either or none.
		if (message.targetEntityId() != ClientboundChallengeVisualCue.NO_TARGET) {
			MARKERS_BY_TARGET.put(message.targetEntityId(), new MarkerVisual(message.targetEntityId(), clientTicks, message.durationTicks()));
		}
	}

	public static synchronized void tick() {
		clientTicks++;
		// Age is counted after the increment, so a wave accepted at tick 100 lives through tick
		// 139 and is removed when the counter reaches 140.
		WAVES_BY_CHALLENGER.values().removeIf(wave -> clientTicks - wave.startTick() >= WAVE_TICKS);
		MARKERS_BY_TARGET.values().removeIf(marker -> clientTicks - marker.startTick() >= marker.durationTicks());
	}

	public static synchronized void reset() {
		WAVES_BY_CHALLENGER.clear();
		MARKERS_BY_TARGET.clear();
		clientTicks = 0L;
	}

	static synchronized VisualFrame frame(final float partialTick) {
		// The copies let callers iterate without holding the lock; at tick 10 with partialTick
		// 0.25 the frame time is 10.25.
		return new VisualFrame(clientTicks + partialTick, List.copyOf(WAVES_BY_CHALLENGER.values()), List.copyOf(MARKERS_BY_TARGET.values()));
	}

	record VisualFrame(double time, List<WaveVisual> waves, List<MarkerVisual> markers) {
	}

	record WaveVisual(int challengerEntityId, long startTick, float radius) {
	}

	record MarkerVisual(int targetEntityId, long startTick, int durationTicks) {
	}
}
