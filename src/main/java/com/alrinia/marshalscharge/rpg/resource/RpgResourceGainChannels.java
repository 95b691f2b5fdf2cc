/*
 * Holds namespaced IDs for rogue resource-gain channels under the "marshals_charge" namespace.
 * awardCombatGain keys a separate cooldown on each ID.
 */
package com.alrinia.marshalscharge.rpg.resource;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RpgResourceGainChannels {
    public static final ResourceLocation ROGUE_EVASION = id("rogue/evasion");
    public static final ResourceLocation ROGUE_REAR_HIT = id("rogue/rear_hit");

    private RpgResourceGainChannels() {
    }

    /**
     * If m_214293_ yields null, requireNonNull throws during static initialisation, so the
     * constants are never null.
     */
    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(
                ResourceLocation.m_214293_("marshals_charge", path)
        );
    }
}
