/*
 * Pure rules for charging stealth, with no game state. RogueStealthService supplies the player's
 * inputs and the world tick.
 */
package com.alrinia.marshalscharge.rpg.rogue;

public final class RogueStealthPolicy {
    public static final int CROUCH_CHARGE_TICKS = 60;
    public static final double ACTIVE_MOVEMENT_MULTIPLIER = 0.6D;

    private RogueStealthPolicy() {
    }

    public static boolean canCharge(boolean crouching, boolean sprinting, boolean inCombat) {
        return crouching && !sprinting && !inCombat;
    }

    /**
     * A negative start means no charge is running, and a negative tick counts as 0. For example, a
     * charge started at 100 completes at tick 160.
     */
    public static boolean chargeComplete(long startedAtTick, long gameTick) {
        return startedAtTick >= 0L
                && Math.max(0L, gameTick) - startedAtTick >= CROUCH_CHARGE_TICKS;
    }
}
