package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.network.packet.ClientboundActiveRpgAbilities;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Client-only snapshot of the currently active RPG abilities, taken from
 * {@link ClientboundActiveRpgAbilities}. Every mutation and read is synchronized.
 */
public final class ClientActiveRpgAbilityState {
    /**
     * Starts empty, so the aura overlay draws nothing until the first message.
     */
    private static Set<ResourceLocation> activeAbilities = Set.of();

    private ClientActiveRpgAbilityState() {
    }

    public static synchronized void accept(ClientboundActiveRpgAbilities message) {
        // Set.copyOf stores an immutable copy, so readers can keep the returned set without
        // locking. A null id makes it throw.
        activeAbilities = Set.copyOf(message.abilityIds());
    }

    public static synchronized Set<ResourceLocation> activeAbilities() {
        return activeAbilities;
    }

    /** Clears the snapshot. */
    public static synchronized void reset() {
        activeAbilities = Set.of();
    }
}
