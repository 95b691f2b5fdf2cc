/*
 * Lets the client stage stat point spending on top of a server snapshot of unspent points,
 * allocations and per-stat caps, and the snapshot itself is never modified. add and remove change
 * a pending count for each stat, and projected and remainingPoints combine those counts with the
 * snapshot. request exposes the staged increments. matchesAuthoritative tells a caller whether
 * newer server values still equal the values this draft was built from.
 */
package com.alrinia.marshalscharge.client.stat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Tracks the difference between the server's authoritative allocation and stat
 * increments that have only been requested.
 */
public final class StatAllocationDraft {

    private final int authoritativeUnspent;
    private final Map<ResourceLocation, Integer> authoritativeAllocations;
    private final Map<ResourceLocation, Integer> caps;
    /**
     * Holds only positive counts, because remove deletes an entry once it would drop to zero.
     * Entries keep the order in which each stat was first added.
     */
    private final Map<ResourceLocation, Integer> pending = new LinkedHashMap<>();

    public StatAllocationDraft(
            int authoritativeUnspent,
            Map<ResourceLocation, Integer> authoritativeAllocations,
            Map<ResourceLocation, Integer> caps
    ) {
        if (authoritativeUnspent < 0) {
            throw new IllegalArgumentException("authoritativeUnspent cannot be negative");
        }
        this.authoritativeUnspent = authoritativeUnspent;
        this.authoritativeAllocations = immutableNonNegative(authoritativeAllocations, "authoritativeAllocations");
        this.caps = immutableNonNegative(caps, "caps");
    }

    public boolean add(ResourceLocation statId) {
        Objects.requireNonNull(statId, "statId");
        // A stat missing from caps counts as having a cap of 0, so it can never be raised.
        // Example: with authoritative 3, pending 1 and cap 4, projected is 4 >= 4, so the add is
        // refused.
        if (remainingPoints() <= 0 || projected(statId) >= caps.getOrDefault(statId, 0)) {
            return false;
        }
        pending.merge(statId, 1, Integer::sum);
        return true;
    }

    public boolean remove(ResourceLocation statId) {
        Objects.requireNonNull(statId, "statId");
        int current = pending.getOrDefault(statId, 0);
        // Only points staged in this draft can be taken back; the authoritative allocation cannot
        // be lowered here.
        if (current <= 0) {
            return false;
        }
        if (current == 1) {
            pending.remove(statId);
        } else {
            pending.put(statId, current - 1);
        }
        return true;
    }

    public int authoritative(ResourceLocation statId) {
        return authoritativeAllocations.getOrDefault(statId, 0);
    }

    public int pending(ResourceLocation statId) {
        return pending.getOrDefault(statId, 0);
    }

    public int projected(ResourceLocation statId) {
        return authoritative(statId) + pending(statId);
    }

    public int remainingPoints() {
        // Example: with 5 unspent points and pending {a=2, b=1}, the result is 5 - 3 = 2. The
        // check in add keeps this value from going below zero.
        return authoritativeUnspent - pending.values().stream().mapToInt(Integer::intValue).sum();
    }

    public int totalPending() {
        // This equals the sum of all pending counts, found by reversing the subtraction in
        // remainingPoints.
        return authoritativeUnspent - remainingPoints();
    }

    /** Pending increments per stat, in the order they were first added. */
    public Map<ResourceLocation, Integer> request() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(pending));
    }

    public boolean matchesAuthoritative(
            int unspent,
            Map<ResourceLocation, Integer> allocations
    ) {
        // Map equality ignores iteration order, so the sorted copy kept here still matches a
        // server map whose entries come in any order.
        return authoritativeUnspent == unspent && authoritativeAllocations.equals(allocations);
    }

    private static Map<ResourceLocation, Integer> immutableNonNegative(
            Map<ResourceLocation, Integer> source,
            String name
    ) {
        Objects.requireNonNull(source, name);
        // Sorting by id gives a stable iteration order whatever order the source map has. Any null
        // id, null value or negative value is rejected before anything is stored.
        Map<ResourceLocation, Integer> sorted = new TreeMap<>();
        source.forEach((id, value) -> {
            Objects.requireNonNull(id, name + " ID");
            Objects.requireNonNull(value, name + " value");
            if (value < 0) {
                throw new IllegalArgumentException(name + " cannot contain negative values");
            }
            sorted.put(id, value);
        });
        return Collections.unmodifiableMap(new LinkedHashMap<>(sorted));
    }
}
