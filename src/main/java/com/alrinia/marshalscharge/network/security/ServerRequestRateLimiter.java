/*
 * Throttles incoming client requests per player and per request kind, using fixed tick windows
 * held in one concurrent map. The public allow takes the player's UUID and current server tick,
 * and the package-level overload counts inside one atomic compute call. The clear methods and
 * resetAll remove entries; the logout and server-stop hooks call them.
 */
package com.alrinia.marshalscharge.network.security;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

/** Server-owned per-player fixed-window request counters, one per request kind. */
public final class ServerRequestRateLimiter {

    private static final ConcurrentHashMap<RequestKey, Window> WINDOWS = new ConcurrentHashMap<>();

    private ServerRequestRateLimiter() {
    }

    /**
     * Each constant pairs a request cap with a window length in ticks; for example,
     * CLASS_BOOK_OPEN accepts 2 requests per 20 ticks.
     */
    public enum RequestKind {
        STAT_ALLOCATION(20, 20),
        ABILITY_ACTIVATION(20, 20),
        ROGUE_OFFENSIVE_INTENT(20, 20),
        ROGUE_STEALTH_CANCEL(4, 20),
        DIALOGUE_CHOICE(8, 20),
        DIALOGUE_COMPLETION(8, 20),
        CLASS_BOOK_OPEN(2, 20),
        CLASS_SELECTION(4, 20);

        private final int maximumRequests;
        private final int windowTicks;

        RequestKind(int maximumRequests, int windowTicks) {
            this.maximumRequests = maximumRequests;
            this.windowTicks = windowTicks;
        }

        int maximumRequests() {
            return maximumRequests;
        }

        int windowTicks() {
            return windowTicks;
        }
    }

    /** Accepts or rejects one request; a rejection sends no packet. */
    public static boolean allow(ServerPlayer player, RequestKind kind) {
        Objects.requireNonNull(player, "player");
        return allow(player.m_20148_(), kind, player.f_8924_.m_129921_());
    }

    static boolean allow(UUID playerId, RequestKind kind, long tick) {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(kind, "kind");
        RequestKey key = new RequestKey(playerId, kind);
        // The decision is passed out through a flag because compute returns the stored window, not
        // whether the request was accepted.
        AtomicBoolean allowed = new AtomicBoolean();
        WINDOWS.compute(key, (ignored, current) -> {
            // A new window starts on first use, once the window length has passed, or if the tick
            // went backwards; for example, a 20-tick window started at tick 100 restarts at tick
            // 120 with a count of 1.
            if (current == null || tick < current.startedAtTick()
                    || tick - current.startedAtTick() >= kind.windowTicks()) {
                allowed.set(true);
                return new Window(tick, 1);
            }
            // At the cap the window is returned unchanged, so rejected requests neither extend nor
            // restart it.
            if (current.acceptedRequests() >= kind.maximumRequests()) {
                return current;
            }
            allowed.set(true);
            return new Window(current.startedAtTick(), current.acceptedRequests() + 1);
        });
        return allowed.get();
    }

    public static void clear(ServerPlayer player) {
        clear(Objects.requireNonNull(player, "player").m_20148_());
    }

    static void clear(UUID playerId) {
        WINDOWS.keySet().removeIf(key -> key.playerId().equals(playerId));
    }

    public static void resetAll() {
        WINDOWS.clear();
    }

    private record RequestKey(UUID playerId, RequestKind kind) {
    }

    private record Window(long startedAtTick, int acceptedRequests) {
    }
}
