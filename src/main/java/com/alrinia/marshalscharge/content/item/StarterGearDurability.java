/*
 * Triples a standard durability value for starter gear, clamping negatives to 0 and throwing
 * ArithmeticException on int overflow.
 */
package com.alrinia.marshalscharge.content.item;

public final class StarterGearDurability {
    public static final int MULTIPLIER = 3;

    private StarterGearDurability() {
    }

    public static int fromStandard(int standardDurability) {
        return Math.multiplyExact(Math.max(0, standardDurability), MULTIPLIER);
    }
}
