/*
 * Keeps pending party invitations in memory, with one service per MinecraftServer matched by
 * identity and each target's invitations kept in insertion order and keyed by party id. Every
 * method taking a now value first prunes invitations whose expiresAt is at or before now, so
 * lookups and counts see only live entries. All removals go through remove, which also drops a
 * target's map once it empties.
 */
package com.alrinia.marshalscharge.rpg.party;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class PartyInvitationService {
    /**
     * 20 * 60 * 2 = 2400 ticks; an invitation made at 100 expires at 2500 and is pruned by any
     * call with now of 2500 or later.
     */
    public static final long LIFETIME_TICKS = 20L * 60L * 2L;
    public static final int MAX_INCOMING = 8;
    private static final Map<MinecraftServer, PartyInvitationService> BY_SERVER = new IdentityHashMap<>();
    private final Map<UUID, LinkedHashMap<UUID, Invitation>> incomingByTarget = new LinkedHashMap<>();

    public static PartyInvitationService get(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        synchronized (BY_SERVER) {
            return BY_SERVER.computeIfAbsent(server, ignored -> new PartyInvitationService());
        }
    }

    public static void clear(MinecraftServer server) {
        synchronized (BY_SERVER) {
            PartyInvitationService removed = BY_SERVER.remove(server);
            if (removed != null) {
                // Clearing the removed instance means any caller still holding a reference to it
                // sees no invitations.
                removed.incomingByTarget.clear();
            }
        }
    }

    public InviteStatus invite(UUID targetId, UUID partyId, UUID leaderId, long now) {
        Objects.requireNonNull(targetId, "targetId");
        Objects.requireNonNull(partyId, "partyId");
        Objects.requireNonNull(leaderId, "leaderId");
        pruneExpired(now);

        LinkedHashMap<UUID, Invitation> incoming = incomingByTarget.computeIfAbsent(targetId, ignored -> new LinkedHashMap<>());
        // Re-inviting for the same party replaces the entry and its expiry even when the target
        // already holds MAX_INCOMING, and LinkedHashMap keeps the key in its original position.
        boolean refresh = incoming.containsKey(partyId);
        if (!refresh && incoming.size() >= MAX_INCOMING) {
            return InviteStatus.TARGET_LIMIT;
        }
        incoming.put(partyId, new Invitation(targetId, partyId, leaderId, now + LIFETIME_TICKS));
        return refresh ? InviteStatus.REFRESHED : InviteStatus.ADDED;
    }

    public Optional<Invitation> find(UUID targetId, UUID leaderId, long now) {
        pruneExpired(now);
        Map<UUID, Invitation> incoming = incomingByTarget.get(targetId);
        if (incoming == null) {
            return Optional.empty();
        }
        // Several of the target's invitations may share a leader under different party ids; the
        // earliest inserted match is returned.
        return incoming.values().stream().filter(invitation -> invitation.leaderId.equals(leaderId)).findFirst();
    }

    public boolean decline(UUID targetId, UUID leaderId, long now) {
        Optional<Invitation> invitation = find(targetId, leaderId, now);
        invitation.ifPresent(this::remove);
        return invitation.isPresent();
    }

    public void accepted(UUID targetId) {
        // Drops every invitation to the target, not only the one that was accepted.
        incomingByTarget.remove(targetId);
    }

    public void clearInvolving(UUID playerId) {
        incomingByTarget.remove(playerId);
        // Matches are collected into a list before removal because remove mutates the maps being
        // streamed.
        List<Invitation> involving = incomingByTarget.values().stream()
                .flatMap(incoming -> incoming.values().stream())
                .filter(invitation -> invitation.leaderId.equals(playerId))
                .toList();
        involving.forEach(this::remove);
    }

    public void invalidateParty(UUID partyId) {
        List<Invitation> matching = incomingByTarget.values().stream()
                .flatMap(incoming -> incoming.values().stream())
                .filter(invitation -> invitation.partyId.equals(partyId))
                .toList();
        matching.forEach(this::remove);
    }

    public int incomingCount(UUID targetId, long now) {
        pruneExpired(now);
        // A target with no entries yields 0.
        return incomingByTarget.getOrDefault(targetId, new LinkedHashMap<>()).size();
    }

    private void pruneExpired(long now) {
        List<Invitation> expired = new ArrayList<>();
        incomingByTarget.values().forEach(incoming -> incoming.values().stream()
                .filter(invitation -> invitation.expiresAt <= now)
                .forEach(expired::add));
        expired.forEach(this::remove);
    }

    private void remove(Invitation invitation) {
        LinkedHashMap<UUID, Invitation> incoming = incomingByTarget.get(invitation.targetId);
        if (incoming == null) {
            return;
        }
        incoming.remove(invitation.partyId);
        // Removing the empty map keeps incomingByTarget free of targets with nothing pending.
        if (incoming.isEmpty()) {
            incomingByTarget.remove(invitation.targetId);
        }
    }

    public enum InviteStatus {
        ADDED,
        REFRESHED,
        TARGET_LIMIT
    }

    public record Invitation(UUID targetId, UUID partyId, UUID leaderId, long expiresAt) {
    }
}
