/*
 * Holds at most one pending class selection per player UUID in a concurrent map. begin stores a
 * fresh random token with the offered class ids and an expiry tick, replacing any earlier entry so
 * older tokens stop working. claim consumes the token once; cancel, clear and clearAll discard
 * entries; hasActive reports whether the entry is still live. claim and hasActive remove expired
 * entries when they find them.
 */
package com.alrinia.marshalscharge.rpg.classselection;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Rotates and consumes one-use selection tokens for each presented snapshot. */
public final class ClassSelectionSessionService {
    /** Five minutes at the normal Minecraft tick rate. */
    static final int SESSION_LIFETIME_TICKS = 20 * 60 * 5;

    private static final Map<UUID, PendingSelection> PENDING = new ConcurrentHashMap<>();

    private ClassSelectionSessionService() {
    }

    public static int begin(ServerPlayer player, Set<ResourceLocation> offeredClassIds) {
        Objects.requireNonNull(player, "player");
        // The LinkedHashSet collapses duplicates, and Set.copyOf makes the result immutable and
        // rejects null elements. The 1 to 16 bound is checked after duplicates go, so 17 ids with
        // one repeat still pass.
        Set<ResourceLocation> offered = Set.copyOf(
                new LinkedHashSet<>(Objects.requireNonNull(offeredClassIds, "offeredClassIds")));
        if (offered.isEmpty() || offered.size() > ClassSelectionSnapshot.MAX_OPTIONS) {
            throw new IllegalArgumentException("A class-selection session requires bounded offered classes");
        }

        // A lower bound of 1 keeps the token positive, which ClassSelectionSnapshot requires.
        int token = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
        // put replaces any earlier entry, so the player's previous token no longer claims; expiry
        // is the current tick reading plus 6000.
        PENDING.put(
                player.m_20148_(),
                new PendingSelection(token, offered, player.f_8924_.m_129921_() + SESSION_LIFETIME_TICKS));
        return token;
    }

    public static boolean claim(ServerPlayer player, int token, ResourceLocation classId) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(classId, "classId");

        PendingSelection pending = PENDING.get(player.m_20148_());
        if (pending == null) {
            return false;
        }
        // The test is strictly greater, so a claim at exactly expiresAtTick still succeeds. The
        // two-argument remove deletes only this entry, so a newer one stored meanwhile by begin
        // survives.
        if (player.f_8924_.m_129921_() > pending.expiresAtTick()) {
            PENDING.remove(player.m_20148_(), pending);
            return false;
        }
        // A wrong token or an unoffered class leaves the entry in place, so a bad attempt does not
        // use up the live token.
        if (pending.token() != token || !pending.offeredClassIds().contains(classId)) {
            return false;
        }

        // The conditional remove returns true for only one caller, so two concurrent claims of the
        // same token cannot both succeed.
        return PENDING.remove(player.m_20148_(), pending);
    }

    /** Cancels the current token without granting or charging anything. */
    public static void cancel(ServerPlayer player, int token) {
        PendingSelection pending = PENDING.get(Objects.requireNonNull(player, "player").m_20148_());
        // A stale token leaves a newer session untouched.
        if (pending != null && pending.token() == token) {
            PENDING.remove(player.m_20148_(), pending);
        }
    }

    /** Removes the player's pending selection, e.g. when they disconnect. */
    public static void clear(ServerPlayer player) {
        PENDING.remove(Objects.requireNonNull(player, "player").m_20148_());
    }

    /** Returns whether the server still has a live one-use token for the player. */
    public static boolean hasActive(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        PendingSelection pending = PENDING.get(player.m_20148_());
        if (pending == null) {
            return false;
        }
        if (player.f_8924_.m_129921_() > pending.expiresAtTick()) {
            PENDING.remove(player.m_20148_(), pending);
            return false;
        }
        return true;
    }

    /** Drops every pending selection, used when the server stops. */
    static void clearAll() {
        PENDING.clear();
    }

    private record PendingSelection(int token, Set<ResourceLocation> offeredClassIds, int expiresAtTick) {
    }
}
