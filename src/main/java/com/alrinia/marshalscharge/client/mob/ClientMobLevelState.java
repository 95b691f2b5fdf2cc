/*
 * Keeps the latest mob level for each entity id on the client. accept stores or drops an entry for
 * each incoming level message, find is read while nameplates render, and reset empties the whole
 * table.
 */
package com.alrinia.marshalscharge.client.mob;

import com.alrinia.marshalscharge.network.packet.ClientboundMobLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class ClientMobLevelState {

    private static final Map<Integer, Display> LEVELS = new HashMap<>();

    private ClientMobLevelState() {
    }

    public static void accept(ClientboundMobLevel message) {
        // A level of zero or below means the entity no longer shows a level, so its entry is
        // removed instead of stored.
        if (message.level() <= 0) {
            LEVELS.remove(message.entityId());
            return;
        }

        LEVELS.put(message.entityId(), new Display(message.level(), message.profileId(), message.fixed()));
    }

    public static Optional<Display> find(int entityId) {
        return Optional.ofNullable(LEVELS.get(entityId));
    }

    public static void reset() {
        LEVELS.clear();
    }

    public record Display(int level, ResourceLocation profileId, boolean fixed) {
    }
}
