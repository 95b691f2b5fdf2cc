/*
 * Holds the latest party HUD snapshot from the server, along with a flag that records whether any
 * message has arrived since startup or the last reset. Every read and write goes through static
 * synchronized methods, all sharing the class lock.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.network.packet.ClientboundPartyHud;
import com.alrinia.marshalscharge.rpg.party.PartyHudSnapshot;

/** Thread-synchronized local cache for authoritative party HUD snapshots. */
public final class ClientPartyHudState {
    /**
     * Starts as the empty snapshot, so reads before the first message return it.
     */
    private static PartyHudSnapshot snapshot = PartyHudSnapshot.empty();
    /**
     * Lets callers tell "no message yet" apart from a received snapshot that happens to be empty.
     */
    private static boolean initialized;

    private ClientPartyHudState() {
    }

    public static synchronized void accept(ClientboundPartyHud message) {
        snapshot = message.snapshot();
        initialized = true;
    }

    public static synchronized PartyHudSnapshot snapshot() {
        return snapshot;
    }

    public static synchronized boolean initialized() {
        return initialized;
    }

    /**
     * Puts both fields back to their startup values together, under the same lock.
     */
    public static synchronized void reset() {
        snapshot = PartyHudSnapshot.empty();
        initialized = false;
    }
}
