/*
 * Keeps at most one pending choice menu per player, keyed by UUID, holding the menu id, NPC entity
 * id, a random token and an expiry tick. begin records or replaces the entry, and claim consumes
 * it once when all three values match and it has not expired; cancel and clear drop it. The map is
 * concurrent and most removals are conditional, so a stale caller does not remove an entry that a
 * later begin replaced.
 */
package com.alrinia.marshalscharge.dialogue;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-held proof that one server-authorized choice menu is currently presented.
 * The opaque token is never a client-authored permission.
 */
public final class DialogueChoiceSessionService {
    /**
     * 1200 ticks, which begin adds to the current m_129921_() value to get expiresAtTick.
     */
    static final int SESSION_LIFETIME_TICKS = 20 * 60;

    private static final Map<UUID, PendingChoice> PENDING = new ConcurrentHashMap<>();

    private DialogueChoiceSessionService() {}

    public static int begin(ServerPlayer player, ResourceLocation menuId, int npcEntityId) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(menuId, "menuId");
        if (npcEntityId < 0) {
            throw new IllegalArgumentException("Dialogue choice menu requires a real NPC entity");
        }
        // The token lies in 1 to Integer.MAX_VALUE - 1, so it is never zero or negative.
        int token = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
        PENDING.put(
                player.m_20148_(),
                new PendingChoice(menuId, npcEntityId, token,
                        player.f_8924_.m_129921_() + SESSION_LIFETIME_TICKS));
        return token;
    }

    public static boolean claim(
            ServerPlayer player,
            ResourceLocation menuId,
            int npcEntityId,
            int token) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(menuId, "menuId");
        PendingChoice pending = PENDING.get(player.m_20148_());
        if (pending == null) {
            return false;
        }
        // The server-side lifetime is authoritative even when an authorized
        // screen remains open after the client stops ticking.
        if (player.f_8924_.m_129921_() > pending.expiresAtTick()) {
            // Example: an entry begun at tick 1000 expires at 2200. A claim at tick 2200 still
            // passes; one at 2201 removes the entry and fails.
            PENDING.remove(player.m_20148_(), pending);
            return false;
        }
        // A mismatch leaves the entry in place, so a wrong token or NPC id does not cancel the
        // real pending menu.
        if (!pending.matches(menuId, npcEntityId, token)) {
            return false;
        }
        // Removes only if the mapping still equals this record, so the entry is claimed at most
        // once and a replacement made after the get above makes this return false.
        return PENDING.remove(player.m_20148_(), pending);
    }

    /** Cancels only the matching presentation token, never a newer replacement. */
    public static void cancel(ServerPlayer player, int token) {
        PendingChoice pending = PENDING.get(Objects.requireNonNull(player, "player").m_20148_());
        if (pending != null && pending.token() == token) {
            PENDING.remove(player.m_20148_(), pending);
        }
    }

    /**
     * Unlike cancel, this removes whatever is pending, whatever its token.
     */
    public static void clear(ServerPlayer player) {
        PENDING.remove(Objects.requireNonNull(player, "player").m_20148_());
    }

    static void clearAll() {
        PENDING.clear();
    }

    private record PendingChoice(
            ResourceLocation menuId,
            int npcEntityId,
            int token,
            int expiresAtTick) {
        private boolean matches(ResourceLocation requestedMenuId, int requestedNpcId, int requestedToken) {
            return menuId.equals(requestedMenuId)
                    && npcEntityId == requestedNpcId
                    && token == requestedToken;
        }
    }
}
