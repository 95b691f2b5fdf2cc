package com.alrinia.marshalscharge.rpg.rogue;

/** Damage scaling applied against targets immune to the ordinary effect. */
final class RoguePremeditatedAssaultPolicy {
    static final float IMMUNE_TARGET_MULTIPLIER = 10.0F;

    private RoguePremeditatedAssaultPolicy() {
    }

    /**
     * Positive finite damage is multiplied by 10, so 4.0 becomes 40.0. Zero, negative, NaN and
     * infinite values pass through unchanged.
     */
    static float multipliedAmount(float ordinaryDamage) {
        return ordinaryDamage > 0.0F && Float.isFinite(ordinaryDamage)
            ? ordinaryDamage * IMMUNE_TARGET_MULTIPLIER : ordinaryDamage;
    }
}
