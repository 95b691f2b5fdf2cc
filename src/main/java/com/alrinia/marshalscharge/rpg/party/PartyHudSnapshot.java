/*
 * Holds the teammate rows one player's party HUD displays, checked entirely at construction so no
 * instance can hold out-of-range data. The list is copied and limited to MAX_MEMBERS rows with
 * unique player ids. Each Member keeps its health within 0 to MAX_HEALTH with current never above
 * maximum, and carries no health when OFFLINE and zero current health when DEAD.
 */
package com.alrinia.marshalscharge.rpg.party;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/** Immutable, self-contained teammate rows for one recipient's Party HUD. */
public record PartyHudSnapshot(List<Member> members) {
    /**
     * Counts teammates only. The viewing player is not a row.
     */
    public static final int MAX_MEMBERS = 3;
    public static final int MAX_NAME_LENGTH = 64;
    public static final float MAX_HEALTH = 1024.0F;

    public PartyHudSnapshot {
        // List.copyOf also throws on null elements, so every row is non-null after this line.
        members = List.copyOf(Objects.requireNonNull(members, "members"));
        if (members.size() > MAX_MEMBERS) {
            throw new IllegalArgumentException("Party HUD has too many teammate entries: " + members.size());
        }
        Set<UUID> uniqueMembers = new HashSet<>();
        for (Member member : members) {
            if (!uniqueMembers.add(member.playerId())) {
                throw new IllegalArgumentException("Party HUD repeats teammate " + member.playerId());
            }
        }
    }

    public static PartyHudSnapshot empty() {
        return new PartyHudSnapshot(List.of());
    }

    public enum Status {
        NEAR,
        DISTANT,
        OTHER_DIMENSION,
        OFFLINE,
        DEAD;

        /**
         * Every status except NEAR is drawn in grayscale.
         */
        public boolean grayscale() {
            return this != NEAR;
        }
    }

    /** Validated display fields for one teammate row. */
    public record Member(UUID playerId,
                         String displayName,
                         Status status,
                         float currentHealth,
                         float maximumHealth) {
        public Member {
            Objects.requireNonNull(playerId, "playerId");
            Objects.requireNonNull(displayName, "displayName");
            Objects.requireNonNull(status, "status");
            if (displayName.isBlank() || displayName.length() > MAX_NAME_LENGTH) {
                throw new IllegalArgumentException("Invalid party HUD display name length");
            }
            // Float.isFinite rejects NaN and both infinities before the range checks run. For
            // example, current 30 with maximum 20 fails the current-above-maximum test.
            if (!Float.isFinite(currentHealth) || !Float.isFinite(maximumHealth)
                    || currentHealth < 0.0F || maximumHealth < 0.0F
                    || currentHealth > MAX_HEALTH || maximumHealth > MAX_HEALTH
                    || currentHealth > maximumHealth) {
                throw new IllegalArgumentException("Invalid party HUD health values");
            }
            if (status == Status.OFFLINE && (currentHealth != 0.0F || maximumHealth != 0.0F)) {
                throw new IllegalArgumentException("Offline party HUD entries cannot carry health");
            }
            // A DEAD row may keep a nonzero maximum, so its bar can still show the empty capacity.
            if (status == Status.DEAD && currentHealth != 0.0F) {
                throw new IllegalArgumentException("Dead party HUD entries must have zero current health");
            }
        }

        public double healthFraction() {
            // Zero maximum gives 0 rather than dividing by zero. For example, 10 of 20 gives 0.5.
            return maximumHealth <= 0.0F ? 0.0D : currentHealth / maximumHealth;
        }
    }
}
