/*
 * Keeps the server's party records in two structures that must stay in step: parties maps each
 * party id to its mutable record, and membershipIndex maps each member's player id to the id of
 * the party holding them, so a player is in at most one party. Each mutating method checks its
 * preconditions in a fixed order and returns a status-only result on the first failure. On success
 * it updates both maps together, calls m_77762_, and returns an immutable snapshot. load rebuilds
 * both maps from a saved tag, dropping malformed or conflicting records, and m_7176_ writes them
 * back in the same layout.
 */
package com.alrinia.marshalscharge.rpg.party;

import com.alrinia.marshalscharge.MarshalsCharge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Authoritative server-owned party store keyed by party and member identities. */
public final class PartySavedData extends SavedData {
    /**
     * Key passed to the server call chain in get, under which this store is looked up.
     */
    static final String DATA_NAME = "marshals_charge_parties";
    /**
     * Written into every saved tag; load discards everything when the stored value differs.
     */
    static final int SCHEMA = 1;
    /**
     * Caps both createParty and load, so a saved file can never yield more parties than the
     * running store accepts.
     */
    public static final int MAX_PARTIES = 4096;
    /**
     * Enforced in addMember and again in decodeParty, so saved records cannot exceed what live
     * joins allow.
     */
    public static final int MAX_MEMBERS = 4;

    /**
     * Names longer than this are cut to this many characters by safeName.
     */
    private static final int MAX_NAME_LENGTH = 64;
    private static final String SCHEMA_KEY = "Schema";
    private static final String PARTIES_KEY = "Parties";
    private static final String PARTY_ID_KEY = "PartyId";
    private static final String LEADER_ID_KEY = "LeaderId";
    private static final String MEMBERS_KEY = "Members";
    private static final String MEMBER_ID_KEY = "MemberId";
    private static final String JOIN_ORDER_KEY = "JoinOrder";
    private static final String LAST_NAME_KEY = "LastKnownName";

    /**
     * Insertion order is kept, so m_7176_ writes parties in the order they were created or loaded,
     * and a reload preserves that order.
     */
    private final LinkedHashMap<UUID, MutableParty> parties = new LinkedHashMap<>();
    /**
     * For every member of every stored party there is one entry here pointing at that party's id;
     * each mutation updates this map alongside parties.
     */
    private final Map<UUID, UUID> membershipIndex = new HashMap<>();

    /**
     * Hands load as the reader and the no-argument constructor as the factory to the server's
     * chain, keyed by DATA_NAME.
     */
    public static PartySavedData get(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        return server.m_129783_().m_8895_().m_164861_(
                PartySavedData::load, PartySavedData::new, DATA_NAME);
    }

    /**
     * Builds a fresh store from a saved tag, skipping bad records one at a time rather than
     * failing the whole load.
     */
    public static PartySavedData load(CompoundTag tag) {
        PartySavedData data = new PartySavedData();
        // A tag without an int schema entry is treated as the current schema rather than rejected.
        int schema = tag.m_128425_(SCHEMA_KEY, Tag.TAG_INT) ? tag.m_128451_(SCHEMA_KEY) : SCHEMA;
        // An unknown schema yields an empty store: no party from that tag is kept.
        if (schema != SCHEMA) {
            MarshalsCharge.LOGGER.error(
                    "Rejected unsupported Waybound party data schema {}", schema);
            return data;
        }

        ListTag encodedParties = tag.m_128437_(PARTIES_KEY, Tag.TAG_COMPOUND);
        int accepted = 0;
        for (int index = 0; index < encodedParties.size(); index++) {
            // Counts accepted records, not list positions, so skipped entries do not use up slots;
            // at most MAX_PARTIES records are kept.
            if (accepted >= MAX_PARTIES) {
                MarshalsCharge.LOGGER.error(
                        "Rejected Waybound party records after the {}-party safety limit",
                        MAX_PARTIES);
                break;
            }
            Optional<MutableParty> decoded = decodeParty(encodedParties.m_128728_(index), index);
            if (decoded.isEmpty()) {
                continue;
            }
            MutableParty party = decoded.orElseThrow();
            // The earliest record wins. If party A with P1 and P2 is accepted and party B later
            // lists P2 and P3, all of B is dropped, and P3 ends up in no party.
            boolean membershipConflict = party.members.stream()
                    .anyMatch(member -> data.membershipIndex.containsKey(member.playerId));
            if (membershipConflict || data.parties.containsKey(party.partyId)) {
                MarshalsCharge.LOGGER.error(
                        "Rejected conflicting Waybound party record {} at saved index {}",
                        party.partyId, index);
                continue;
            }
            data.parties.put(party.partyId, party);
            // The index is filled only after a record is accepted, so a rejected record leaves no
            // trace in either map.
            party.members.forEach(member -> data.membershipIndex.put(member.playerId, party.partyId));
            accepted++;
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_(SCHEMA_KEY, SCHEMA);
        ListTag encodedParties = new ListTag();
        parties.values().forEach(party -> {
            CompoundTag encodedParty = new CompoundTag();
            encodedParty.m_128362_(PARTY_ID_KEY, party.partyId);
            encodedParty.m_128362_(LEADER_ID_KEY, party.leaderId);
            ListTag encodedMembers = new ListTag();
            party.orderedMembers().forEach(member -> {
                CompoundTag encodedMember = new CompoundTag();
                encodedMember.m_128362_(MEMBER_ID_KEY, member.playerId);
                encodedMember.m_128356_(JOIN_ORDER_KEY, member.joinOrder);
                encodedMember.m_128359_(LAST_NAME_KEY, member.lastKnownName);
                encodedMembers.add(encodedMember);
            });
            encodedParty.m_128365_(MEMBERS_KEY, encodedMembers);
            encodedParties.add(encodedParty);
        });
        tag.m_128365_(PARTIES_KEY, encodedParties);
        return tag;
    }

    /**
     * Uses a random party id; if it happens to match an existing party, the result is STORE_FULL.
     */
    public CreateResult createParty(UUID leaderId, String leaderName) {
        return createParty(UUID.randomUUID(), leaderId, leaderName);
    }

    /**
     * Membership is checked before capacity, so a player already in a party gets ALREADY_MEMBER
     * even when the store is full. An id that is already taken is also reported as STORE_FULL.
     */
    CreateResult createParty(UUID partyId, UUID leaderId, String leaderName) {
        Objects.requireNonNull(partyId, "partyId");
        Objects.requireNonNull(leaderId, "leaderId");
        if (membershipIndex.containsKey(leaderId)) {
            return new CreateResult(MutationStatus.ALREADY_MEMBER, null);
        }
        if (parties.size() >= MAX_PARTIES || parties.containsKey(partyId)) {
            return new CreateResult(MutationStatus.STORE_FULL, null);
        }

        // The leader gets join order 0. The list is wrapped in an ArrayList because List.of is
        // immutable and later joins, leaves and kicks modify this list in place.
        MutableParty party = new MutableParty(partyId, leaderId, new ArrayList<>(List.of(
                new MutableMember(leaderId, 0L, safeName(leaderName, leaderId)))));
        parties.put(partyId, party);
        membershipIndex.put(leaderId, partyId);
        m_77762_();
        return new CreateResult(MutationStatus.CREATED, snapshot(party));
    }

    /**
     * Checks run in this order: party exists, caller is the current leader, player is in no party,
     * party has room. Requiring the expected leader rejects a request made after leadership has
     * moved.
     */
    public MutationResult addMember(
            UUID partyId, UUID expectedLeaderId, UUID playerId, String playerName) {
        Objects.requireNonNull(partyId, "partyId");
        Objects.requireNonNull(expectedLeaderId, "expectedLeaderId");
        Objects.requireNonNull(playerId, "playerId");
        MutableParty party = parties.get(partyId);
        if (party == null) {
            return rejected(MutationStatus.PARTY_MISSING);
        }
        if (!party.leaderId.equals(expectedLeaderId)) {
            return rejected(MutationStatus.NOT_LEADER);
        }
        if (membershipIndex.containsKey(playerId)) {
            return rejected(MutationStatus.ALREADY_MEMBER);
        }
        if (party.members.size() >= MAX_MEMBERS) {
            return rejected(MutationStatus.PARTY_FULL);
        }

        // The next order is the highest existing order plus one, not the member count. With orders
        // 0, 1 and 2, kicking 1 leaves 0 and 2, and the next joiner gets 3. If 2 leaves instead,
        // the next joiner gets 2 again.
        long nextOrder = party.members.stream()
                .mapToLong(member -> member.joinOrder)
                .max()
                .orElse(-1L) + 1L;
        party.members.add(new MutableMember(playerId, nextOrder, safeName(playerName, playerId)));
        membershipIndex.put(playerId, partyId);
        m_77762_();
        return changed(MutationStatus.JOINED, party);
    }

    /**
     * Removes the player from both maps. If that empties the party, the party is deleted and the
     * result carries no snapshot; otherwise the party stays, with a new leader if needed.
     */
    public MutationResult leave(UUID playerId) {
        Objects.requireNonNull(playerId, "playerId");
        MutableParty party = mutablePartyFor(playerId);
        if (party == null) {
            return rejected(MutationStatus.NOT_MEMBER);
        }
        party.members.removeIf(member -> member.playerId.equals(playerId));
        membershipIndex.remove(playerId);
        if (party.members.isEmpty()) {
            parties.remove(party.partyId);
            m_77762_();
            return new MutationResult(MutationStatus.DISBANDED, party.partyId, null, playerId);
        }
        // Leadership passes to the remaining member with the lowest join order, with UUID order
        // breaking ties. If the leader at order 0 leaves and members at 1 and 3 remain, the member
        // at 1 becomes leader.
        if (party.leaderId.equals(playerId)) {
            party.leaderId = party.orderedMembers().get(0).playerId;
        }
        m_77762_();
        return new MutationResult(MutationStatus.LEFT, party.partyId, snapshot(party), playerId);
    }

    /**
     * Only the actor's own party is searched, so a target in another party gets TARGET_NOT_MEMBER.
     * Promoting oneself is rejected before the membership check.
     */
    public MutationResult promote(UUID actorId, UUID targetId) {
        Objects.requireNonNull(actorId, "actorId");
        Objects.requireNonNull(targetId, "targetId");
        MutableParty party = mutablePartyFor(actorId);
        if (party == null) {
            return rejected(MutationStatus.NOT_MEMBER);
        }
        if (!party.leaderId.equals(actorId)) {
            return rejected(MutationStatus.NOT_LEADER);
        }
        if (actorId.equals(targetId)) {
            return rejected(MutationStatus.SAME_LEADER);
        }
        if (!party.hasMember(targetId)) {
            return rejected(MutationStatus.TARGET_NOT_MEMBER);
        }
        party.leaderId = targetId;
        m_77762_();
        return changed(MutationStatus.PROMOTED, party, targetId);
    }

    /**
     * The target-is-leader check comes before the membership check, so a leader naming themselves
     * gets TARGET_IS_LEADER. Because the leader always stays, a kick never empties the party.
     */
    public MutationResult kick(UUID actorId, UUID targetId) {
        Objects.requireNonNull(actorId, "actorId");
        Objects.requireNonNull(targetId, "targetId");
        MutableParty party = mutablePartyFor(actorId);
        if (party == null) {
            return rejected(MutationStatus.NOT_MEMBER);
        }
        if (!party.leaderId.equals(actorId)) {
            return rejected(MutationStatus.NOT_LEADER);
        }
        if (party.leaderId.equals(targetId)) {
            return rejected(MutationStatus.TARGET_IS_LEADER);
        }
        if (!party.hasMember(targetId)) {
            return rejected(MutationStatus.TARGET_NOT_MEMBER);
        }
        party.members.removeIf(member -> member.playerId.equals(targetId));
        membershipIndex.remove(targetId);
        m_77762_();
        return changed(MutationStatus.KICKED, party, targetId);
    }

    /**
     * Removes the party and then clears the index entry of every member it held, so none of them
     * is left pointing at a deleted party.
     */
    public MutationResult disband(UUID actorId) {
        Objects.requireNonNull(actorId, "actorId");
        MutableParty party = mutablePartyFor(actorId);
        if (party == null) {
            return rejected(MutationStatus.NOT_MEMBER);
        }
        if (!party.leaderId.equals(actorId)) {
            return rejected(MutationStatus.NOT_LEADER);
        }
        parties.remove(party.partyId);
        party.members.forEach(member -> membershipIndex.remove(member.playerId));
        m_77762_();
        return new MutationResult(MutationStatus.DISBANDED, party.partyId, null, actorId);
    }

    /**
     * Returns true only when the stored name actually changes. The comparison uses the sanitized
     * form, so a name differing only by surrounding whitespace counts as unchanged and m_77762_ is
     * not called.
     */
    public boolean refreshName(UUID playerId, String currentName) {
        MutableParty party = mutablePartyFor(playerId);
        if (party == null) {
            return false;
        }
        // member cannot throw here as long as the index and member lists agree, because the index
        // just placed this player in this party.
        MutableMember member = party.member(playerId);
        String safe = safeName(currentName, playerId);
        if (member.lastKnownName.equals(safe)) {
            return false;
        }
        member.lastKnownName = safe;
        m_77762_();
        return true;
    }

    /**
     * Builds a new snapshot on each call; later changes to the store do not show up in a returned
     * value.
     */
    public Optional<PartySnapshot> partyFor(UUID playerId) {
        MutableParty party = mutablePartyFor(playerId);
        return party == null ? Optional.empty() : Optional.of(snapshot(party));
    }

    public Optional<PartySnapshot> party(UUID partyId) {
        MutableParty party = parties.get(partyId);
        return party == null ? Optional.empty() : Optional.of(snapshot(party));
    }

    /**
     * Matches whole names, case-insensitively, only within the caller's own party. If two members'
     * stored names fold to the same text, the result is empty rather than a guess.
     */
    public Optional<MemberSnapshot> resolveMemberName(UUID partyMemberId, String name) {
        MutableParty party = mutablePartyFor(partyMemberId);
        if (party == null || name == null || name.isBlank()) {
            return Optional.empty();
        }
        // Locale.ROOT keeps case folding the same whatever the server's default locale is.
        String folded = name.toLowerCase(Locale.ROOT);
        List<MutableMember> matches = party.members.stream()
                .filter(member -> member.lastKnownName.toLowerCase(Locale.ROOT).equals(folded))
                .toList();
        return matches.size() == 1 ? Optional.of(snapshot(matches.get(0))) : Optional.empty();
    }

    /**
     * Returns false when both ids are the same, so a player is never reported as their own
     * partymate; sharesPartyMembership by itself would return true in that case.
     */
    public boolean sameParty(UUID first, UUID second) {
        return !Objects.equals(first, second) && sharesPartyMembership(first, second);
    }

    boolean sharesPartyMembership(UUID first, UUID second) {
        UUID firstParty = membershipIndex.get(first);
        // A first player with no party gives false, and a second player with no party gives null,
        // which never equals a party id.
        return firstParty != null && firstParty.equals(membershipIndex.get(second));
    }

    public int partyCount() {
        return parties.size();
    }

    /**
     * Returns null for a player in no party; callers map that to NOT_MEMBER or an empty result.
     */
    private MutableParty mutablePartyFor(UUID playerId) {
        UUID partyId = membershipIndex.get(playerId);
        return partyId == null ? null : parties.get(partyId);
    }

    private MutationResult changed(MutationStatus status, MutableParty party) {
        return changed(status, party, null);
    }

    private MutationResult changed(
            MutationStatus status, MutableParty party, UUID affectedPlayerId) {
        return new MutationResult(status, party.partyId, snapshot(party), affectedPlayerId);
    }

    /**
     * Rejections carry only a status, and every id and snapshot field is null.
     */
    private static MutationResult rejected(MutationStatus status) {
        return new MutationResult(status, null, null, null);
    }

    /**
     * Any single bad member entry discards the whole party record rather than loading a partial
     * party.
     */
    private static Optional<MutableParty> decodeParty(CompoundTag tag, int savedIndex) {
        if (!tag.m_128403_(PARTY_ID_KEY) || !tag.m_128403_(LEADER_ID_KEY)) {
            logRejected(savedIndex, "missing party or leader UUID");
            return Optional.empty();
        }
        UUID partyId = tag.m_128342_(PARTY_ID_KEY);
        UUID leaderId = tag.m_128342_(LEADER_ID_KEY);
        ListTag encodedMembers = tag.m_128437_(MEMBERS_KEY, Tag.TAG_COMPOUND);
        // An empty list would leave a party with no leader, and more than MAX_MEMBERS entries
        // would exceed the live cap.
        if (encodedMembers.isEmpty() || encodedMembers.size() > MAX_MEMBERS) {
            logRejected(savedIndex, "empty or oversized member list");
            return Optional.empty();
        }

        List<MutableMember> members = new ArrayList<>();
        Set<UUID> memberIds = new HashSet<>();
        for (int memberIndex = 0; memberIndex < encodedMembers.size(); memberIndex++) {
            CompoundTag encodedMember = encodedMembers.m_128728_(memberIndex);
            if (!encodedMember.m_128403_(MEMBER_ID_KEY)
                    || !encodedMember.m_128425_(JOIN_ORDER_KEY, Tag.TAG_LONG)) {
                logRejected(savedIndex, "malformed member entry");
                return Optional.empty();
            }
            UUID memberId = encodedMember.m_128342_(MEMBER_ID_KEY);
            long joinOrder = encodedMember.m_128454_(JOIN_ORDER_KEY);
            // A negative join order or a player id repeated within the record rejects the record.
            // Duplicate join orders themselves are not rejected; orderedMembers breaks such ties
            // by UUID.
            if (joinOrder < 0L || !memberIds.add(memberId)) {
                logRejected(savedIndex, "duplicate member or invalid join order");
                return Optional.empty();
            }
            // Whatever name the tag yields passes through safeName, so a blank stored name becomes
            // the player's UUID text.
            members.add(new MutableMember(memberId, joinOrder, safeName(
                    encodedMember.m_128461_(LAST_NAME_KEY), memberId)));
        }
        // Without this check, a reloaded party could have a leader who is not one of its members.
        if (!memberIds.contains(leaderId)) {
            logRejected(savedIndex, "leader is not a member");
            return Optional.empty();
        }
        return Optional.of(new MutableParty(partyId, leaderId, members));
    }

    private static void logRejected(int savedIndex, String reason) {
        MarshalsCharge.LOGGER.error(
                "Rejected malformed Waybound party record {}: {}", savedIndex, reason);
    }

    /**
     * Strips surrounding whitespace and falls back to the UUID text when nothing is left. For
     * example, a blank name becomes a 36-character UUID string, which is under the limit, and a
     * 70-character name is cut to its first 64 characters.
     */
    private static String safeName(String name, UUID playerId) {
        String safe = name == null ? "" : name.strip();
        if (safe.isEmpty()) {
            safe = playerId.toString();
        }
        return safe.length() <= MAX_NAME_LENGTH ? safe : safe.substring(0, MAX_NAME_LENGTH);
    }

    /**
     * Snapshot members are always in join order, regardless of the order of the backing list.
     */
    private static PartySnapshot snapshot(MutableParty party) {
        return new PartySnapshot(party.partyId, party.leaderId,
                party.orderedMembers().stream().map(PartySavedData::snapshot).toList());
    }

    private static MemberSnapshot snapshot(MutableMember member) {
        return new MemberSnapshot(member.playerId, member.joinOrder, member.lastKnownName);
    }

    /**
     * CREATED through KICKED are success outcomes; the rest are rejection reasons.
     */
    public enum MutationStatus {
        CREATED, JOINED, LEFT, DISBANDED, PROMOTED, KICKED, ALREADY_MEMBER, STORE_FULL,
        PARTY_MISSING, NOT_MEMBER, NOT_LEADER, PARTY_FULL, TARGET_NOT_MEMBER,
        TARGET_IS_LEADER, SAME_LEADER
    }

    /**
     * party is null unless status is CREATED.
     */
    public record CreateResult(MutationStatus status, PartySnapshot party) {
        public boolean created() {
            return status == MutationStatus.CREATED;
        }
    }

    public record MutationResult(MutationStatus status, UUID partyId, PartySnapshot party,
                                 UUID affectedPlayerId) {
        /**
         * CREATED is not listed because creation reports through CreateResult, not this record.
         */
        public boolean changed() {
            return switch (status) {
                case JOINED, LEFT, DISBANDED, PROMOTED, KICKED -> true;
                default -> false;
            };
        }
    }

    public record PartySnapshot(UUID partyId, UUID leaderId, List<MemberSnapshot> members) {
        /**
         * List.copyOf gives an unmodifiable copy, so callers cannot alter the snapshot's member
         * list.
         */
        public PartySnapshot {
            Objects.requireNonNull(partyId, "partyId");
            Objects.requireNonNull(leaderId, "leaderId");
            members = List.copyOf(members);
        }

        /**
         * Searches only this snapshot's members and returns the first match.
         */
        public Optional<MemberSnapshot> member(UUID playerId) {
            return members.stream().filter(member -> member.playerId.equals(playerId)).findFirst();
        }
    }

    public record MemberSnapshot(UUID playerId, long joinOrder, String lastKnownName) {
        public MemberSnapshot {
            Objects.requireNonNull(playerId, "playerId");
            Objects.requireNonNull(lastKnownName, "lastKnownName");
        }
    }

    /**
     * members is the live list that joins, leaves and kicks modify. leaderId is the only
     * reassignable field, changed by promote and by a leader leaving.
     */
    private static final class MutableParty {
        private final UUID partyId;
        private UUID leaderId;
        private final List<MutableMember> members;

        private MutableParty(UUID partyId, UUID leaderId, List<MutableMember> members) {
            this.partyId = partyId;
            this.leaderId = leaderId;
            this.members = members;
        }

        private boolean hasMember(UUID playerId) {
            return members.stream().anyMatch(member -> member.playerId.equals(playerId));
        }

        private MutableMember member(UUID playerId) {
            return members.stream().filter(member -> member.playerId.equals(playerId))
                    .findFirst().orElseThrow();
        }

        /**
         * Returns a sorted copy, so sorting never reorders the backing list. The tie-break on UUID
         * keeps the order fixed even when saved data repeats a join order.
         */
        private List<MutableMember> orderedMembers() {
            return members.stream()
                    .sorted(Comparator.comparingLong((MutableMember member) -> member.joinOrder)
                            .thenComparing(member -> member.playerId))
                    .toList();
        }
    }

    /**
     * joinOrder is fixed when the member is added; only lastKnownName changes later, through
     * refreshName.
     */
    private static final class MutableMember {
        private final UUID playerId;
        private final long joinOrder;
        private String lastKnownName;

        private MutableMember(UUID playerId, long joinOrder, String lastKnownName) {
            this.playerId = playerId;
            this.joinOrder = joinOrder;
            this.lastKnownName = lastKnownName;
        }
    }
}
