package com.alrinia.marshalscharge.content.entity.druid;

/** Tick rules for the growth mote's showcase and collection phases. */
final class GrowthMotePresentation {
	/**
	 * Ticks 0 through 20 inclusive count as showcase.
	 */
	static final int SHOWCASE_TICKS = 20;
	static final int RISE_TICKS = 12;
	static final int MINIMUM_HOMING_TICKS = 6;

	private GrowthMotePresentation() {
	}

	static boolean isShowcaseTick(int tickCount) {
		return tickCount <= SHOWCASE_TICKS;
	}

	/** Collection is allowed only after the showcase plus a minimum homing period. */
	static boolean canCollectAt(int tickCount) {
		// The comparison is strict, so the first collectable tick is 27 (20 + 6 + 1).
		return tickCount > SHOWCASE_TICKS + MINIMUM_HOMING_TICKS;
	}
}
