/*
 * accept stamps each pulse with the client tick counter and keeps the cue's seed with it. tick
 * advances the counter and drops pulses whose duration has passed. frame returns immutable copies
 * whose time is the counter plus the partial tick, and reset clears the map and restarts the
 * counter at zero. Every method holds the class lock.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.network.packet.ClientboundVerdantPulseVisualCue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the short-lived client presentation for verdant pulse cues, keyed by target entity.
 */
public final class ClientVerdantPulseVisualState {
	private static final Map<Integer, PulseVisual> PULSES_BY_TARGET = new LinkedHashMap<>();
	private static long clientTicks;

	private ClientVerdantPulseVisualState() {
	}

	public static synchronized void accept(final ClientboundVerdantPulseVisualCue message) {
		// A later pulse on the same target replaces the earlier one, including its seed, and
		// restarts its timer.
		PULSES_BY_TARGET.put(message.targetEntityId(), new PulseVisual(
				message.targetEntityId(),
				clientTicks,
				message.durationTicks(),
				message.visualSeed()
		));
	}

	public static synchronized void tick() {
		clientTicks++;
		// Pulses are compared in whole ticks, so a 15-tick pulse started at tick 40 is removed
		// when the counter reaches 55.
		PULSES_BY_TARGET.values().removeIf(visual -> clientTicks - visual.startTick() >= visual.durationTicks());
	}

	public static synchronized void reset() {
		PULSES_BY_TARGET.clear();
		clientTicks = 0L;
	}

	static synchronized VisualFrame frame(final float partialTick) {
		// Copying under the lock lets drawing code iterate freely while packets and ticks keep
		// changing the map.
		return new VisualFrame(clientTicks + partialTick, List.copyOf(PULSES_BY_TARGET.values()));
	}

	record VisualFrame(double time, List<PulseVisual> pulses) {
	}

	record PulseVisual(int targetEntityId, long startTick, int durationTicks, long visualSeed) {
	}
}
