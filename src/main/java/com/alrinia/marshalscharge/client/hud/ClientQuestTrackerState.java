/*
 * Keeps the latest quest tracker snapshot the server sent, and whether one has arrived since the
 * last reset. accept stores a packet's snapshot, snapshot and initialized read the state, and
 * reset restores the empty starting values. Every method synchronizes on the class, so the two
 * fields always change together.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.network.packet.ClientboundQuestTracker;
import com.alrinia.marshalscharge.rpg.quest.QuestTrackerSnapshot;

/** Holds the most recent quest tracker sent by the server. */
public final class ClientQuestTrackerState {

    private static QuestTrackerSnapshot snapshot = QuestTrackerSnapshot.empty();
    private static boolean initialized;

    private ClientQuestTrackerState() {
    }

    /**
     * Marks the state as initialized. The log shows the title key for an active tracker, or the
     * words "an empty" otherwise, followed by the objective count.
     */
    public static synchronized void accept(ClientboundQuestTracker message) {
        snapshot = message.snapshot();
        initialized = true;
        MarshalsCharge.LOGGER.info("Client received {} quest tracker with {} objective(s)",
                snapshot.active() ? snapshot.titleKey() : "an empty",
                snapshot.objectives().size());
    }

    public static synchronized QuestTrackerSnapshot snapshot() {
        return snapshot;
    }

    public static synchronized boolean initialized() {
        return initialized;
    }

    public static synchronized void reset() {
        snapshot = QuestTrackerSnapshot.empty();
        initialized = false;
    }

}
