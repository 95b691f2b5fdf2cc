package com.alrinia.marshalscharge.client.hud;

/** Latches the highest recently observed value, then drains it linearly toward the actual value. */
public final class CharacterHudTrailingValue {
    private static final long HOLD_TICKS = 10L;
    private static final double DRAIN_TIME_TICKS = 30.0D;

    private boolean initialized;
    private double actual;
    private double trailing;
    private long lastTick;
    private long holdUntilTick;

    /** Updates the resource state for {@code gameTick} and returns the trailing fill. */
    public double update(double newActual, double maximum, long gameTick) {
        double safeActual = Double.isFinite(newActual) ? Math.max(0.0D, newActual) : 0.0D;
        // A maximum below 1 counts as 1, so the drain rate stays positive.
        double safeMaximum = Double.isFinite(maximum) ? Math.max(1.0D, maximum) : 1.0D;
        // On the first call, or when the tick runs backwards, the state restarts with no trail.
        if (!initialized || gameTick < lastTick) {
            initialized = true;
            actual = safeActual;
            trailing = safeActual;
            lastTick = gameTick;
            holdUntilTick = gameTick;
            return trailing;
        }

        long elapsedTicks = Math.max(0L, gameTick - lastTick);
        // A drop latches the previous value, or keeps a higher trail, and holds for 10 ticks. Each
        // further drop restarts the hold.
        if (safeActual < actual) {
            trailing = Math.max(trailing, actual);
            holdUntilTick = gameTick + HOLD_TICKS;
        } else if (safeActual >= trailing) {
            trailing = safeActual;
        }

        // A maximum of 90 drains 3 per tick, so a trail from 60 down to 30 takes 10 ticks once the
        // hold ends.
        if (gameTick > holdUntilTick && trailing > safeActual && elapsedTicks > 0L) {
            // A full bar drains in DRAIN_TIME_TICKS at a constant rate.
            double drainPerTick = safeMaximum / DRAIN_TIME_TICKS;
            trailing = Math.max(safeActual, trailing - drainPerTick * elapsedTicks);
        }
        actual = safeActual;
        lastTick = gameTick;
        return trailing;
    }

    public void reset() {
        initialized = false;
        actual = 0.0D;
        trailing = 0.0D;
        lastTick = 0L;
        holdUntilTick = 0L;
    }
}
