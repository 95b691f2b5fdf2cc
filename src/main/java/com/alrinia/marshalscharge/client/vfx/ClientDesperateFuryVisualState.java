/*
 * Tracks desperate fury visuals per entity on the client. Each cue's remaining duration counts
 * from the client tick at which it arrives, and tick removes the visual once that many ticks have
 * passed. intensity turns a visual's age into a weight in 0..1 that eases in over FADE_IN_TICKS
 * and eases out over the last FADE_OUT_TICKS. Because frame time includes the partial tick, the
 * weight changes between ticks as well.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.network.packet.ClientboundDesperateFuryVisualCue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;

public final class ClientDesperateFuryVisualState {
	static final int FADE_IN_TICKS = 5;
	static final int FADE_OUT_TICKS = 12;
	private static final Map<Integer, FuryVisual> FURY_BY_ENTITY = new LinkedHashMap<>();
	private static long clientTicks;

	private ClientDesperateFuryVisualState() {
	}

	public static synchronized void accept(final ClientboundDesperateFuryVisualCue message) {
		// A new cue for the same entity overwrites the old one, so its fade-in starts again from
		// the current tick.
		FURY_BY_ENTITY.put(message.entityId(), new FuryVisual(
				message.entityId(),
				clientTicks,
				message.remainingDurationTicks(),
				message.remainingImmunityTicks(),
				message.playActivation()
		));
	}

	public static synchronized void tick() {
		clientTicks++;
		FURY_BY_ENTITY.values().removeIf(visual -> clientTicks - visual.startTick() >= visual.durationTicks());
	}

	public static synchronized void reset() {
		FURY_BY_ENTITY.clear();
		clientTicks = 0L;
	}

	static synchronized VisualFrame frame(final float partialTick) {
		return new VisualFrame(clientTicks + partialTick, List.copyOf(FURY_BY_ENTITY.values()));
	}

	static synchronized float intensity(final int entityId, final double time) {
		final FuryVisual visual = FURY_BY_ENTITY.get(entityId);
		// An entity with no live visual reports zero, so callers need no separate presence check.
		return visual == null ? 0F : intensity(visual, time);
	}

	static float intensity(final FuryVisual visual, final double time) {
		final double age = time - visual.startTick();
		final float fadeIn = smoothStep((float) (age / FADE_IN_TICKS));
		// With duration 60 and age 54, the fade-out input is 6/12 = 0.5, giving 0.5; at age 2.5
		// the fade-in input is 2.5/5 = 0.5, also giving 0.5.
		final float fadeOut = smoothStep((float) ((visual.durationTicks() - age) / FADE_OUT_TICKS));
		return Mth.m_14036_(fadeIn * fadeOut, 0F, 1F);
	}

	private static float smoothStep(final float value) {
		final float clamped = Mth.m_14036_(value, 0F, 1F);
		// Uses the smoothstep curve 3x² − 2x³, whose slope is zero at both ends; 0.5 maps to 0.5
		// and 0.25 maps to 0.15625.
		return clamped * clamped * (3F - 2F * clamped);
	}

	record FuryVisual(int entityId, long startTick, int durationTicks, int immunityTicks, boolean playActivation) {
	}

	record VisualFrame(double time, List<FuryVisual> furies) {
	}
}
