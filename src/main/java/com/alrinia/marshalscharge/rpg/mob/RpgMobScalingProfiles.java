/*
 * Holds the currently loaded mob scaling profiles as a process-wide singleton. replace validates a
 * complete new set and publishes three views of it: a by-id map, a priority-sorted list of
 * profiles that name entity types, and the single default. find looks a profile up by id. resolve
 * walks the sorted list for the first profile that lists an entity type and otherwise falls back
 * to the default.
 */
package com.alrinia.marshalscharge.rpg.mob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class RpgMobScalingProfiles {
    private static final RpgMobScalingProfiles INSTANCE = new RpgMobScalingProfiles();

    /**
     * Each field is volatile and is swapped for an immutable copy, so lookups take no lock and
     * never see a half-built collection.
     */
    private volatile Map<ResourceLocation, RpgMobScalingProfile> byId = Map.of();
    private volatile List<RpgMobScalingProfile> assignments = List.of();
    /**
     * Null until a non-empty set is loaded, and null again after an empty replace.
     */
    private volatile RpgMobScalingProfile defaultProfile;

    private RpgMobScalingProfiles() {
    }

    public static RpgMobScalingProfiles instance() {
        return INSTANCE;
    }

    public Optional<RpgMobScalingProfile> find(ResourceLocation id) {
        return Optional.ofNullable(byId.get(Objects.requireNonNull(id, "id")));
    }

    public Optional<RpgMobScalingProfile> defaultProfile() {
        return Optional.ofNullable(defaultProfile);
    }

    /**
     * Because assignments is sorted by descending priority, the first match is the
     * highest-priority profile that lists the type. A type listed by no profile gets the default,
     * or empty when nothing is loaded.
     */
    public Optional<RpgMobScalingProfile> resolve(ResourceLocation entityTypeId) {
        Objects.requireNonNull(entityTypeId, "entityTypeId");
        for (RpgMobScalingProfile profile : assignments) {
            if (profile.entityTypes().contains(entityTypeId)) {
                return Optional.of(profile);
            }
        }
        return Optional.ofNullable(defaultProfile);
    }

    /**
     * Synchronized so that two replacements cannot interleave. Every check runs before any field
     * is written, so a thrown IllegalArgumentException leaves the previous profiles active.
     */
    public synchronized void replace(Collection<RpgMobScalingProfile> profiles) {
        Objects.requireNonNull(profiles, "profiles");
        Map<ResourceLocation, RpgMobScalingProfile> nextById = new LinkedHashMap<>();
        RpgMobScalingProfile nextDefault = null;
        for (RpgMobScalingProfile profile : profiles) {
            Objects.requireNonNull(profile, "profile");
            if (nextById.put(profile.id(), profile) != null) {
                throw new IllegalArgumentException("Duplicate mob scaling profile " + profile.id());
            }
            if (profile.defaultProfile()) {
                if (nextDefault != null) {
                    throw new IllegalArgumentException("Multiple default mob scaling profiles: "
                            + nextDefault.id() + " and " + profile.id());
                }
                nextDefault = profile;
            }
        }
        // An empty collection is accepted and clears everything; any non-empty set needs a
        // default.
        if (!nextById.isEmpty() && nextDefault == null) {
            throw new IllegalArgumentException("Mob scaling profiles require exactly one default profile");
        }
        List<RpgMobScalingProfile> nextAssignments = new ArrayList<>(nextById.values());
        // A profile with no entity types can only be reached as the default, so it is left out of
        // matching.
        nextAssignments.removeIf(profile -> profile.entityTypes().isEmpty());
        // Sorts highest priority first and breaks ties by id string, e.g. b:x at priority 10, a:y
        // at 5 and a:z at 5 end up ordered b:x, a:y, a:z.
        nextAssignments.sort(Comparator
                .comparingInt(RpgMobScalingProfile::priority)
                .reversed()
                .thenComparing(profile -> profile.id().toString()));
        byId = Map.copyOf(nextById);
        assignments = List.copyOf(nextAssignments);
        defaultProfile = nextDefault;
    }
}
