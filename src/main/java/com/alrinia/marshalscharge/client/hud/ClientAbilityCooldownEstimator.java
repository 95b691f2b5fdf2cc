package com.alrinia.marshalscharge.client.hud;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Counts authoritative cooldown ticks down locally between server updates.
 *
 * A new sample is taken only when the reported remaining value for a key
 * changes. Repeated reports of the same value keep counting down from the
 * tick at which that value was first observed.
 */
final class ClientAbilityCooldownEstimator {
    private final Map<ResourceLocation, Sample> samples = new HashMap<>();

    int estimate(ResourceLocation cooldownKey, int authoritativeTicks, long clientGameTick) {
        // A zero or negative report ends the cooldown and drops its sample.
        if (authoritativeTicks <= 0) {
            samples.remove(cooldownKey);
            return 0;
        }

        Sample current = samples.get(cooldownKey);
        // A changed value, or a tick earlier than the sample, starts counting again from the new
        // report.
        if (current == null
                || current.authoritativeTicks() != authoritativeTicks
                || clientGameTick < current.observedAtTick()) {
            samples.put(cooldownKey, new Sample(authoritativeTicks, clientGameTick));
            return authoritativeTicks;
        }

        // 40 ticks reported at tick 100 read as 25 at tick 115 while the report stays 40. The
        // result never goes below 0.
        long elapsed = Math.max(0L, clientGameTick - current.observedAtTick());
        return (int) Math.max(0L, authoritativeTicks - elapsed);
    }

    void retainOnly(Set<ResourceLocation> activeKeys) {
        // Drops samples for keys that are no longer reported.
        samples.keySet().retainAll(activeKeys);
    }

    void reset() {
        samples.clear();
    }

    private record Sample(int authoritativeTicks, long observedAtTick) {
    }
}
