/*
 * Sends the full set of a player's active ability identifiers to the client, with no entity ID or
 * flag. The constructor rejects a null set, null elements or more than 64 entries, and it keeps an
 * unmodifiable ordered copy. encode writes the count and then each identifier; decode reads them
 * in that order and rebuilds the record through the constructor.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Authoritative set of a player's currently active RPG abilities. */
public record ClientboundActiveRpgAbilities(Set<ResourceLocation> abilityIds) {
    public static final int MAX_ACTIVE_ABILITIES = 64;

    public ClientboundActiveRpgAbilities {
        Objects.requireNonNull(abilityIds, "abilityIds");
        if (abilityIds.size() > MAX_ACTIVE_ABILITIES) {
            throw new IllegalArgumentException("Too many active RPG abilities");
        }
        LinkedHashSet<ResourceLocation> copy = new LinkedHashSet<>();
        abilityIds.forEach(abilityId -> copy.add(Objects.requireNonNull(abilityId, "abilityId")));
        abilityIds = Collections.unmodifiableSet(copy);
    }

    public static void encode(ClientboundActiveRpgAbilities message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.abilityIds.size());
        message.abilityIds.forEach(buffer::m_130085_);
    }

    public static ClientboundActiveRpgAbilities decode(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        // A negative or oversized count is refused before reading, so the loop never makes more
        // than 64 reads; a count of zero yields an empty set.
        if (count < 0 || count > MAX_ACTIVE_ABILITIES) {
            throw new IllegalArgumentException("Invalid active RPG ability count " + count);
        }
        LinkedHashSet<ResourceLocation> abilityIds = new LinkedHashSet<>();
        for (int index = 0; index < count; index++) abilityIds.add(buffer.m_130281_());
        return new ClientboundActiveRpgAbilities(abilityIds);
    }
}
