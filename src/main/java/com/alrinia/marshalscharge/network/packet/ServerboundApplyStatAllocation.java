/*
 * Carries a player's requested stat point allocations, keyed by stat ID, from client to server.
 * The constructor checks every entry and rebuilds the map in sorted key order, so encode writes
 * entries in the same order whatever map the caller passed. decode bounds the entry count and
 * rejects repeated IDs, then hands the map to the constructor for the per-entry checks.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ServerboundApplyStatAllocation(Map<ResourceLocation, Integer> allocations) {

    public static final int MAX_ENTRIES = 256;

    public ServerboundApplyStatAllocation {
        Objects.requireNonNull(allocations, "allocations");
        if (allocations.isEmpty() || allocations.size() > MAX_ENTRIES) {
            throw new IllegalArgumentException(
                    "Stat allocation draft entry count is outside the safe range");
        }

        // A TreeMap orders the entries by ResourceLocation's natural ordering, so input {b=5, a=2}
        // becomes {a=2, b=5}.
        Map<ResourceLocation, Integer> sorted = new TreeMap<>();
        allocations.forEach((statId, points) -> {
            Objects.requireNonNull(statId, "statId");
            Objects.requireNonNull(points, "points");
            // Each value must be 1 to 1000000 inclusive, so zero or negative points throw.
            if (points < 1 || points > 1000000) {
                throw new IllegalArgumentException(
                        "Requested stat points are outside the safe range: " + points);
            }
            sorted.put(statId, points);
        });
        // The LinkedHashMap keeps the sorted order, and the unmodifiable wrapper stops later
        // changes through the accessor.
        allocations = Collections.unmodifiableMap(new LinkedHashMap<>(sorted));
    }

    public static void encode(
            final ServerboundApplyStatAllocation message,
            final FriendlyByteBuf buffer) {
        // Writes the count, then each ID followed by its points, so {a=2, b=5} goes out as 2, a,
        // 2, b, 5.
        buffer.m_130130_(message.allocations.size());
        message.allocations.forEach((statId, points) -> {
            buffer.m_130085_(statId);
            buffer.m_130130_(points);
        });
    }

    public static ServerboundApplyStatAllocation decode(final FriendlyByteBuf buffer) {
        int entries = buffer.m_130242_();
        // The count is checked before the loop so that a large claimed count cannot drive the
        // reads; a count of 0 or 257 throws here.
        if (entries < 1 || entries > MAX_ENTRIES) {
            throw new IllegalArgumentException(
                    "Stat allocation draft entry count is outside the safe range: " + entries);
        }

        Map<ResourceLocation, Integer> allocations = new LinkedHashMap<>();
        for (int index = 0; index < entries; ++index) {
            ResourceLocation statId = buffer.m_130281_();
            int points = buffer.m_130242_();
            // putIfAbsent returns the earlier value when an ID repeats, so a second entry for the
            // same stat throws instead of overwriting the first.
            if (allocations.putIfAbsent(statId, points) != null) {
                throw new IllegalArgumentException("Duplicate stat allocation entry " + statId);
            }
        }

        // The non-null and points-range checks happen in the constructor, not in this loop.
        return new ServerboundApplyStatAllocation(allocations);
    }
}
