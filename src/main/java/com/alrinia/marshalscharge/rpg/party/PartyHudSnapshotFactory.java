/*
 * Builds a PartyHudSnapshot for one recipient from the saved party and the live server state. It
 * returns an empty snapshot when there is no server or the recipient is in no party. Otherwise it
 * makes one row per other member, choosing the status and health from the online player if the
 * server can find one. Health is first clamped into ranges the snapshot accepts, and then
 * classified, so the Member constructor's checks are always met.
 */
package com.alrinia.marshalscharge.rpg.party;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Measures distance in the recipient's own world, then reads health and identity from each teammate's current server state. */
public final class PartyHudSnapshotFactory {
    /**
     * 400 is 20 squared, so a teammate within 20 units is NEAR.
     */
    static final double NEAR_DISTANCE_SQUARED = 400.0D;

    private PartyHudSnapshotFactory() {
    }

    public static PartyHudSnapshot create(ServerPlayer recipient, PartySavedData parties) {
        if (recipient.m_20194_() == null) return PartyHudSnapshot.empty();
        return parties.partyFor(recipient.m_20148_())
                .map(party -> create(recipient, party))
                .orElseGet(PartyHudSnapshot::empty);
    }

    /**
     * Every member other than the recipient becomes a row, so the party must hold at most
     * MAX_MEMBERS others or the snapshot constructor throws.
     */
    private static PartyHudSnapshot create(ServerPlayer recipient, PartySavedData.PartySnapshot party) {
        List<PartyHudSnapshot.Member> members = new ArrayList<>(PartyHudSnapshot.MAX_MEMBERS);
        for (var member : party.members()) {
            if (member.playerId().equals(recipient.m_20148_())) {
                continue;
            }
            // A null result from the server's player lookup by UUID means the teammate is treated
            // as offline, with zero health as OFFLINE rows require.
            ServerPlayer live = recipient.m_20194_().m_6846_().m_11259_(member.playerId());
            PartyHudSnapshot.Status status;
            float currentHealth;
            float maximumHealth;
            if (live == null) {
                status = PartyHudSnapshot.Status.OFFLINE;
                currentHealth = 0.0F;
                maximumHealth = 0.0F;
            } else {
                // The maximum is sanitized first because current health is clamped against the
                // sanitized value.
                maximumHealth = sanitizedMaximum(live.m_21233_());
                currentHealth = sanitizedCurrent(live.m_21223_(), maximumHealth);
                // Alive also needs positive current health, so a player whose sanitized health is
                // 0 shows as DEAD. The dimension test compares the two level objects by identity.
                status = classify(
                        true,
                        live.m_6084_() && currentHealth > 0.0F,
                        live.m_9236_() == recipient.m_9236_(),
                        live.m_20280_(recipient));
                // DEAD rows must carry zero current health, so any remaining value is dropped
                // here.
                if (status == PartyHudSnapshot.Status.DEAD) {
                    currentHealth = 0.0F;
                }
            }
            members.add(new PartyHudSnapshot.Member(
                    member.playerId(),
                    boundedName(member.lastKnownName(), member.playerId().toString()),
                    status,
                    currentHealth,
                    maximumHealth));
        }
        return new PartyHudSnapshot(members);
    }

    static PartyHudSnapshot.Status classify(boolean online,
                                             boolean alive,
                                             boolean sameDimension,
                                             double distanceSquared) {
        // Checks run in a fixed order of precedence: offline, then dead, then another dimension,
        // and only then distance.
        if (!online) return PartyHudSnapshot.Status.OFFLINE;
        if (!alive) return PartyHudSnapshot.Status.DEAD;
        if (!sameDimension) return PartyHudSnapshot.Status.OTHER_DIMENSION;
        // A non-finite distance counts as DISTANT. For example, 400.0 is NEAR and 400.01 is
        // DISTANT.
        return Double.isFinite(distanceSquared) && distanceSquared <= NEAR_DISTANCE_SQUARED
                ? PartyHudSnapshot.Status.NEAR : PartyHudSnapshot.Status.DISTANT;
    }

    static float sanitizedMaximum(float maximumHealth) {
        // NaN, infinite, zero and negative maxima all become 0. For example, 2000 is capped to
        // 1024.
        if (!Float.isFinite(maximumHealth) || maximumHealth <= 0.0F) return 0.0F;
        return Math.min(maximumHealth, PartyHudSnapshot.MAX_HEALTH);
    }

    static float sanitizedCurrent(float currentHealth, float maximumHealth) {
        // Current health is clamped to the sanitized maximum. For example, 30 against a maximum of
        // 20 gives 20, and any value becomes 0 when the maximum is 0.
        if (!Float.isFinite(currentHealth) || currentHealth <= 0.0F || maximumHealth <= 0.0F) return 0.0F;
        return Math.min(currentHealth, maximumHealth);
    }

    static String boundedName(String name, String fallback) {
        // Stripping first means an all-whitespace name uses the fallback. A name longer than 64
        // chars is cut to its first 64.
        String safe = name == null ? "" : name.strip();
        if (safe.isEmpty()) safe = fallback;
        return safe.length() <= PartyHudSnapshot.MAX_NAME_LENGTH ? safe
                : safe.substring(0, PartyHudSnapshot.MAX_NAME_LENGTH);
    }
}
