/*
 * Keeps one trip visual per target on the client. accept stamps each cue with the current tick
 * count, tick advances the count and removes visuals whose duration has passed, and frame gives
 * renderers an immutable snapshot. All methods share the class lock.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.network.packet.ClientboundTripVisualCue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClientTripVisualState {
	private static final Map<Integer, TripVisual> TRIPS_BY_TARGET = new LinkedHashMap<>();
	private static long clientTicks;

	private ClientTripVisualState() {
	}

	public static synchronized void accept(final ClientboundTripVisualCue message) {
		// A repeat trip on the same target replaces the entry, so the visual restarts rather than
		// stacking.
		TRIPS_BY_TARGET.put(message.targetEntityId(), new TripVisual(message.targetEntityId(), clientTicks, message.durationTicks()));
	}

	public static synchronized void tick() {
		clientTicks++;
		// A trip of 20 ticks accepted at tick 3 is dropped when the counter reaches 23.
		TRIPS_BY_TARGET.values().removeIf(visual -> clientTicks - visual.startTick() >= visual.durationTicks());
	}

	public static synchronized void reset() {
		TRIPS_BY_TARGET.clear();
		clientTicks = 0L;
	}

	static synchronized VisualFrame frame(final float partialTick) {
		// The time is the whole tick count plus the partial tick, so animations can advance
		// between ticks.
		return new VisualFrame(clientTicks + partialTick, List.copyOf(TRIPS_BY_TARGET.values()));
	}

	record VisualFrame(double time, List<TripVisual> trips) {
	}

	record TripVisual(int targetEntityId, long startTick, int durationTicks) {
	}
}
