/*
 * Carries one entity's set of ability identifiers, plus a flag for playing an activation, from the
 * server to the client. The compact constructor rejects a negative entity ID, a null set, a null
 * element or more than 64 entries. It then stores an unmodifiable, insertion-ordered copy, so
 * later changes to the caller's set do not reach the record. encode writes the entity ID, the
 * count, each identifier and the flag. decode reads them back in that order and passes them
 * through the same constructor, so a received message obeys the same rules as a built one.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Server-authoritative visual ability state of one entity.
 */
public record ClientboundAbilityVisualState(
        int entityId,
        Set<ResourceLocation> abilityIds,
        boolean playActivation
) {
    /**
     * The cap is shared by the constructor and decode, so a set of 65 fails on either side.
     */
    public static final int MAX_ACTIVE_ABILITIES = 64;

    public ClientboundAbilityVisualState {
        if (entityId < 0) {
            throw new IllegalArgumentException("Invalid visual-state entity ID " + entityId);
        }
        Objects.requireNonNull(abilityIds, "abilityIds");
        if (abilityIds.size() > MAX_ACTIVE_ABILITIES) {
            throw new IllegalArgumentException("Too many visual-state abilities");
        }
        LinkedHashSet<ResourceLocation> copy = new LinkedHashSet<>();
        abilityIds.forEach(abilityId -> copy.add(Objects.requireNonNull(abilityId, "abilityId")));
        abilityIds = Collections.unmodifiableSet(copy);
    }

    public static void encode(ClientboundAbilityVisualState message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.m_130130_(message.abilityIds.size());
        message.abilityIds.forEach(buffer::m_130085_);
        buffer.writeBoolean(message.playActivation);
    }

    public static ClientboundAbilityVisualState decode(FriendlyByteBuf buffer) {
        int entityId = buffer.m_130242_();
        int count = buffer.m_130242_();
        // The count is checked before the loop, so a bogus large count fails before any identifier
        // is read.
        if (count < 0 || count > MAX_ACTIVE_ABILITIES) {
            throw new IllegalArgumentException("Invalid visual-state ability count " + count);
        }
        LinkedHashSet<ResourceLocation> abilityIds = new LinkedHashSet<>();
        for (int index = 0; index < count; index++) {
            abilityIds.add(buffer.m_130281_());
        }
        return new ClientboundAbilityVisualState(entityId, abilityIds, buffer.readBoolean());
    }
}
