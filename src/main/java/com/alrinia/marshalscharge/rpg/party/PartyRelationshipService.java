/*
 * Answers whether two players share a party and whether a living entity may receive support from a
 * source player, both by looking up PartySavedData from the source's m_20194_. Valid recipients
 * are the source itself, its party members and, when allowed, tamed pets tied to the source or its
 * party.
 */
package com.alrinia.marshalscharge.rpg.party;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public final class PartyRelationshipService {
    private PartyRelationshipService() {
    }

    public static boolean sameParty(ServerPlayer first, ServerPlayer second) {
        Objects.requireNonNull(first, "first");
        Objects.requireNonNull(second, "second");
        // Players whose m_20194_ values differ by identity, or are null, are never reported as
        // sharing a party.
        if (first.m_20194_() == null || first.m_20194_() != second.m_20194_()) {
            return false;
        }
        return PartySavedData.get(first.m_20194_()).sameParty(first.m_20148_(), second.m_20148_());
    }

    public static boolean validSupportRecipient(ServerPlayer source, LivingEntity candidate, boolean allowPartyPets) {
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(candidate, "candidate");
        if (!source.m_6084_() || source.m_213877_() || source.m_5833_()
                || !candidate.m_6084_() || candidate.m_213877_() || candidate.m_5833_()
                || source.m_9236_() != candidate.m_9236_() || source.m_20194_() == null) {
            return false;
        }
        // The source counts as its own recipient without any party lookup, once both entities pass
        // the checks above.
        if (candidate == source) {
            return true;
        }

        PartySavedData data = PartySavedData.get(source.m_20194_());
        if (candidate instanceof ServerPlayer player) {
            return data.sameParty(source.m_20148_(), player.m_20148_());
        }
        // Tamed pets count when owned by the source or by a party member of the source.
        if (allowPartyPets && candidate instanceof TamableAnimal tame && tame.m_21824_()) {
            UUID ownerId = tame.m_21805_();
            // A tamed animal with a null owner id is rejected.
            return ownerId != null && (ownerId.equals(source.m_20148_()) || data.sameParty(source.m_20148_(), ownerId));
        }
        return false;
    }
}
