/*
 * Keeps one evasion visual per rogue on the client, timed by a counter that tick advances. accept
 * stamps each cue with the current count, and tick drops entries once their duration has elapsed.
 * frame returns an immutable copy with a fractional time for drawing.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.network.packet.ClientboundRogueEvasionCue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClientRogueEvasionState {
	private static final Map<Integer, EvasionVisual> EVASIONS_BY_ROGUE = new LinkedHashMap<>();
	private static long clientTicks;

	private ClientRogueEvasionState() {
	}

	public static synchronized void accept(final ClientboundRogueEvasionCue message) {
		// The map is keyed by rogue id, so a new cue for the same rogue restarts that rogue's
		// visual.
		EVASIONS_BY_ROGUE.put(message.rogueEntityId(), new EvasionVisual(message.rogueEntityId(), clientTicks, message.durationTicks()));
	}

	public static synchronized void tick() {
		clientTicks++;
		// A duration of 10 accepted at tick 5 is removed when the counter reaches 15; a duration
		// of zero or less goes on the very next tick.
		EVASIONS_BY_ROGUE.values().removeIf(visual -> clientTicks - visual.startTick() >= visual.durationTicks());
	}

	public static synchronized void reset() {
		EVASIONS_BY_ROGUE.clear();
		clientTicks = 0L;
	}

	static synchronized VisualFrame frame(final float partialTick) {
		return new VisualFrame(clientTicks + partialTick, List.copyOf(EVASIONS_BY_ROGUE.values()));
	}

	record VisualFrame(double time, List<EvasionVisual> visuals) {
	}

	record EvasionVisual(int rogueEntityId, long startTick, int durationTicks) {
	}
}
