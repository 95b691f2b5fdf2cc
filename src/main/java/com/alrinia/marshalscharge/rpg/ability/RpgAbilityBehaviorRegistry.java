/*
 * Keeps one process-wide map from behavior id to behavior instance, filled by register and read by
 * find. The ConcurrentHashMap lets registrations and lookups run from different threads without
 * extra locking.
 */
package com.alrinia.marshalscharge.rpg.ability;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class RpgAbilityBehaviorRegistry {
    private static final Map<ResourceLocation, RpgAbilityBehavior> BEHAVIORS = new ConcurrentHashMap<>();

    private RpgAbilityBehaviorRegistry() {}

    public static void register(ResourceLocation behaviorId, RpgAbilityBehavior behavior) {
        Objects.requireNonNull(behaviorId, "behaviorId");
        Objects.requireNonNull(behavior, "behavior");

        // putIfAbsent keeps the first entry. Registering the same instance again does nothing,
        // while a different instance under a taken id throws and leaves the first one in place.
        RpgAbilityBehavior previous = BEHAVIORS.putIfAbsent(behaviorId, behavior);
        if (previous != null && previous != behavior) {
            throw new IllegalStateException("RPG ability behavior is already registered: " + behaviorId);
        }
    }

    public static Optional<RpgAbilityBehavior> find(ResourceLocation behaviorId) {
        return Optional.ofNullable(BEHAVIORS.get(Objects.requireNonNull(behaviorId, "behaviorId")));
    }
}
