/*
 * Holds one bloom visual per target on the client. Each entry is stamped with the client tick at
 * arrival and carries the ribbon duration, the regeneration duration and the seed from the cue.
 * tick expires entries by the regeneration duration alone. frame hands out an immutable snapshot
 * whose time includes the partial tick, and reset clears the map and the counter.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.network.packet.ClientboundPurifyingBloomVisualCue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClientPurifyingBloomVisualState {
	private static final Map<Integer, BloomVisual> BLOOMS_BY_TARGET = new LinkedHashMap<>();
	private static long clientTicks;

	private ClientPurifyingBloomVisualState() {
	}

	public static synchronized void accept(final ClientboundPurifyingBloomVisualCue message) {
		// A repeat cue for the same target replaces its bloom and restarts both timers from the
		// current tick.
		BLOOMS_BY_TARGET.put(message.targetEntityId(), new BloomVisual(
				message.targetEntityId(),
				clientTicks,
				message.ribbonDurationTicks(),
				message.regenerationDurationTicks(),
				message.visualSeed()
		));
	}

	public static synchronized void tick() {
		clientTicks++;
		// Only regenerationDurationTicks decides removal; ribbonDurationTicks is only carried in
		// the record here.
		BLOOMS_BY_TARGET.values().removeIf(visual -> clientTicks - visual.startTick() >= visual.regenerationDurationTicks());
	}

	public static synchronized void reset() {
		BLOOMS_BY_TARGET.clear();
		clientTicks = 0L;
	}

	static synchronized VisualFrame frame(final float partialTick) {
		return new VisualFrame(clientTicks + partialTick, List.copyOf(BLOOMS_BY_TARGET.values()));
	}

	record VisualFrame(double time, List<BloomVisual> blooms) {
	}

	record BloomVisual(
			int targetEntityId,
			long startTick,
			int ribbonDurationTicks,
			int regenerationDurationTicks,
			long visualSeed
	) {
	}
}
