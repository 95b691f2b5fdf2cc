/*
 * Record of a weapon's damage modifier, slowness amplifier and durability multiplier. The
 * constructor rejects negative values and a multiplier below one.
 */
package com.alrinia.marshalscharge.content.item;

public record MarshalWeaponProfile(int attackDamageModifier, int snareAmplifier, int durabilityMultiplier) {
    public MarshalWeaponProfile {
        if (attackDamageModifier < 0) {
            throw new IllegalArgumentException("attackDamageModifier must not be negative");
        }
        if (snareAmplifier < 0) {
            throw new IllegalArgumentException("snareAmplifier must not be negative");
        }
        if (durabilityMultiplier < 1) {
            throw new IllegalArgumentException("durabilityMultiplier must be at least one");
        }
    }

    public int scaledDurability(int baseUses) {
        if (baseUses < 0) {
            throw new IllegalArgumentException("baseUses must not be negative");
        }
        // multiplyExact throws ArithmeticException on int overflow instead of wrapping. For
        // example, 131 uses times 2 gives 262.
        return Math.multiplyExact(baseUses, durabilityMultiplier);
    }
}
