/*
 * Keeps a client-side cache of the statuses each entity has and when each status expires, fed by
 * ClientboundPlayerStatuses messages. Each message replaces that entity's whole entry, or drops it
 * when its status list is empty. Expiries are stored as absolute game ticks, computed as the
 * receive tick plus the remaining ticks. remainingTicks subtracts the current tick again. Both
 * maps are shared static state, so every accessor is synchronized on the class, and reset clears
 * them together.
 */
package com.alrinia.marshalscharge.client.status;

import com.alrinia.marshalscharge.network.packet.ClientboundPlayerStatuses;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class ClientPlayerStatusState {
    private static final Map<Integer, Set<ResourceLocation>> STATUSES_BY_ENTITY = new LinkedHashMap<>();
    private static final Map<Integer, Map<ResourceLocation, Long>> EXPIRES_AT_BY_ENTITY = new LinkedHashMap<>();

    private ClientPlayerStatusState() {
    }

    public static synchronized void accept(ClientboundPlayerStatuses message) {
        // With no level loaded the base tick falls back to 0, so expiries equal the raw remaining
        // ticks.
        long now = Minecraft.m_91087_().f_91073_ == null ? 0L : Minecraft.m_91087_().f_91073_.m_46467_();
        accept(message, now);
    }

    static synchronized void accept(ClientboundPlayerStatuses message, long clientGameTick) {
        // An empty status list means the entity has nothing active, so both maps drop it instead
        // of storing empty entries.
        if (message.statusIds().isEmpty()) {
            STATUSES_BY_ENTITY.remove(message.entityId());
            EXPIRES_AT_BY_ENTITY.remove(message.entityId());
            return;
        }

        STATUSES_BY_ENTITY.put(message.entityId(), Set.copyOf(message.statusIds()));
        var expiries = new LinkedHashMap<ResourceLocation, Long>();
        // Example: received at tick 1000 with 60 ticks remaining gives an expiry of 1060; a
        // negative client tick is treated as 0.
        message.remainingTicks().forEach((statusId, ticks) -> expiries.put(statusId, Math.max(0L, clientGameTick) + ticks));
        // A status can be in the set without an expiry; remainingTicks then reports 0 for it.
        if (expiries.isEmpty()) {
            EXPIRES_AT_BY_ENTITY.remove(message.entityId());
        } else {
            EXPIRES_AT_BY_ENTITY.put(message.entityId(), Map.copyOf(expiries));
        }
    }

    public static synchronized boolean isActive(int entityId, ResourceLocation statusId) {
        return STATUSES_BY_ENTITY.getOrDefault(entityId, Set.of()).contains(statusId);
    }

    public static synchronized Set<ResourceLocation> statuses(int entityId) {
        // Returns the stored immutable set, or an empty one for unknown entities.
        return STATUSES_BY_ENTITY.getOrDefault(entityId, Set.of());
    }

    public static synchronized int remainingTicks(int entityId, ResourceLocation statusId, long clientGameTick) {
        var expiresAt = EXPIRES_AT_BY_ENTITY.getOrDefault(entityId, Map.of()).getOrDefault(statusId, 0L);
        // Example: expiry 1060 queried at tick 1000 gives 60, at tick 1100 gives 0; a missing
        // expiry reads as 0, and the result is capped at Integer.MAX_VALUE before the int cast.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, expiresAt - Math.max(0L, clientGameTick)));
    }

    public static synchronized void reset() {
        STATUSES_BY_ENTITY.clear();
        EXPIRES_AT_BY_ENTITY.clear();
    }
}
