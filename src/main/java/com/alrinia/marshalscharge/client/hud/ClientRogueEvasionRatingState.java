/*
 * Caches the last evasion percentage the server sent. accept overwrites it, percent reads it, and
 * reset restores zero, which is also the value before any packet arrives.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.network.packet.ClientboundRogueEvasionRating;

/** Stores the server-sent evasion rating for Rogue's local HUD. */
public final class ClientRogueEvasionRatingState {
    private static int percent;

    private ClientRogueEvasionRatingState() {
    }

    public static synchronized void accept(ClientboundRogueEvasionRating message) {
        percent = message.percent();
    }

    public static synchronized int percent() {
        return percent;
    }

    public static synchronized void reset() {
        percent = 0;
    }
}
