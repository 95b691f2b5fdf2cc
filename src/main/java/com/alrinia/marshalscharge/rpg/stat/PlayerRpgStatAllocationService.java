/*
 * Validates and applies requests to spend a player's unspent stat points on registry-defined
 * stats, either one stat through allocate or several together through allocateBatch. Each public
 * entry point first runs a pure calculation (calculate or calculateBatch) against the player's
 * capability data. Only an APPLIED result leads to writing the new unspent total and allocations
 * through PlayerRpgSyncService.mutateAndSync, followed by
 * PlayerRpgStatService.applyAttributeModifiers. A rejected result describes the failing check and
 * leaves player data untouched. The calculations are package-private and take plain data, so they
 * run without a live player.
 */
package com.alrinia.marshalscharge.rpg.stat;

import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgStatDefinition;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-authoritative allocation of unspent stat points into definition-backed RPG stats.
 */
public final class PlayerRpgStatAllocationService {
    private PlayerRpgStatAllocationService() {
    }

    /**
     * Applies or rejects a request to spend one or more unspent points into a known stat.
     */
    public static AllocationResult allocate(ServerPlayer player, ResourceLocation statId, int requestedPoints) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(statId, "statId");
        // The stat is looked up before the capability is resolved, so an unknown stat is reported
        // as UNKNOWN_STAT even for a player without RPG data; that rejection carries zero for
        // current, unspent and cap because nothing was read.
        RpgStatDefinition definition = RpgDefinitionRegistry.instance().findStat(statId).orElse(null);
        if (definition == null) {
            return AllocationResult.rejected(AllocationStatus.UNKNOWN_STAT, statId, requestedPoints, 0, 0, 0);
        }

        // When the capability is absent the result is CAPABILITY_UNAVAILABLE; it still reports the
        // definition's cap, but current and unspent are zero.
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .map(data -> {
                    // Validation reads the capability snapshot. The write below sets absolute
                    // values computed from that snapshot instead of incrementing, so target
                    // receives exactly what the result reports.
                    AllocationResult result = calculate(data, definition, requestedPoints);
                    if (!result.applied()) {
                        return result;
                    }

                    // Both fields are written in one mutation and both are flagged in the EnumSet,
                    // so the sync carries unspent points and allocations together.
                    PlayerRpgSyncService.mutateAndSync(player, target -> {
                        target.setUnspentStatPoints(result.remainingUnspentPoints());
                        target.setAllocatedStat(statId, result.newAllocation());
                    }, EnumSet.of(PlayerRpgField.UNSPENT_STAT_POINTS, PlayerRpgField.ALLOCATED_STATS));
                    // Modifiers are rebuilt after the write so attribute bonuses match
                    // newAllocation.
                    PlayerRpgStatService.applyAttributeModifiers(player);
                    return result;
                })
                .orElseGet(() -> AllocationResult.rejected(
                        AllocationStatus.CAPABILITY_UNAVAILABLE,
                        statId,
                        requestedPoints,
                        0,
                        0,
                        definition.maxUsefulPoints()));
    }

    /**
     * Applies all requested allocations together after validating them against the existing player
     * capability snapshot. Stat identifiers are evaluated in sorted order, so the same request always
     * reports the same first invalid stat. Zero or negative amounts are explicit rejections: an invalid
     * entry cannot be silently clamped into a partial purchase.
     */
    public static BatchAllocationResult allocateBatch(ServerPlayer player,
                                                    Map<ResourceLocation, Integer> requestedAllocations) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(requestedAllocations, "requestedAllocations");
        // The whole definition map is passed to calculateBatch. Unknown stats are detected there,
        // so a player without capability data gets CAPABILITY_UNAVAILABLE rather than
        // UNKNOWN_STAT.
        Map<ResourceLocation, RpgStatDefinition> definitions = RpgDefinitionRegistry.instance().stats();

        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .map(data -> {
                    BatchAllocationResult result = calculateBatch(data, definitions, requestedAllocations);
                    if (!result.applied()) {
                        return result;
                    }

                    PlayerRpgSyncService.mutateAndSync(player, target -> {
                        target.setUnspentStatPoints(result.remainingUnspentPoints());
                        // newAllocations holds only the requested stats, each as an absolute
                        // current-plus-requested value, so allocations of other stats are left as
                        // they were.
                        result.newAllocations().forEach(target::setAllocatedStat);
                    }, EnumSet.of(PlayerRpgField.UNSPENT_STAT_POINTS, PlayerRpgField.ALLOCATED_STATS));
                    PlayerRpgStatService.applyAttributeModifiers(player);
                    return result;
                })
                .orElseGet(() -> BatchAllocationResult.rejected(
                        BatchAllocationStatus.CAPABILITY_UNAVAILABLE,
                        null,
                        Map.of(),
                        0));
    }

    /**
     * Runs these checks on each entry in order: positive amount, known stat, not already at cap,
     * fits the remaining cap, running total within unspent points. The first failure returns a
     * rejection naming that stat, with an empty map and unspent points unchanged. Example: with 5
     * unspent points and requests {a=2, b=4} under high caps, a brings the total to 2, and b
     * raises it to 6, which is more than 5, giving INSUFFICIENT_POINTS for b.
     */
    static BatchAllocationResult calculateBatch(
            PlayerRpgData data,
            Map<ResourceLocation, RpgStatDefinition> definitions,
            Map<ResourceLocation, Integer> requestedAllocations) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definitions, "definitions");
        Objects.requireNonNull(requestedAllocations, "requestedAllocations");
        // An empty map is an explicit rejection rather than an APPLIED result that changes
        // nothing.
        if (requestedAllocations.isEmpty()) {
            return BatchAllocationResult.rejected(
                    BatchAllocationStatus.EMPTY_REQUEST, null, Map.of(), data.unspentStatPoints());
        }

        // The TreeMap orders entries by ResourceLocation's natural ordering, which fixes which
        // failing stat is reported first. projected keeps that insertion order until it is copied.
        Map<ResourceLocation, Integer> sortedRequests = new TreeMap<>(requestedAllocations);
        Map<ResourceLocation, Integer> projected = new LinkedHashMap<>();
        // A long accumulator cannot wrap while summing Integer amounts. Two requests of
        // 2,000,000,000 total 4,000,000,000 and are correctly compared against the unspent points,
        // where an int sum would go negative.
        long totalRequested = 0L;
        for (Map.Entry<ResourceLocation, Integer> request : sortedRequests.entrySet()) {
            ResourceLocation statId = Objects.requireNonNull(request.getKey(), "requested stat ID");
            Integer requested = Objects.requireNonNull(request.getValue(), "requested stat points");
            if (requested <= 0) {
                return BatchAllocationResult.rejected(
                        BatchAllocationStatus.INVALID_AMOUNT, statId, Map.of(), data.unspentStatPoints());
            }

            RpgStatDefinition definition = definitions.get(statId);
            if (definition == null) {
                return BatchAllocationResult.rejected(
                        BatchAllocationStatus.UNKNOWN_STAT, statId, Map.of(), data.unspentStatPoints());
            }

            int current = data.allocatedStats().getOrDefault(statId, 0);
            int cap = definition.maxUsefulPoints();
            // A stat whose stored allocation already exceeds its cap, for example after a
            // definition lowered maxUsefulPoints, is treated as at cap.
            if (current >= cap) {
                return BatchAllocationResult.rejected(
                        BatchAllocationStatus.STAT_AT_CAP, statId, Map.of(), data.unspentStatPoints());
            }
            // Reached only when current is below cap, so cap - current is positive. Example: cap
            // 10, current 7, request 4: 4 > 3 gives WOULD_EXCEED_STAT_CAP, while a request of 3
            // passes and projects 10.
            if (requested > cap - current) {
                return BatchAllocationResult.rejected(
                        BatchAllocationStatus.WOULD_EXCEED_STAT_CAP, statId, Map.of(), data.unspentStatPoints());
            }
            totalRequested += requested;
            // The total is checked after each entry, so the stat named is the one whose amount
            // first pushes the sum past the unspent points.
            if (totalRequested > data.unspentStatPoints()) {
                return BatchAllocationResult.rejected(
                        BatchAllocationStatus.INSUFFICIENT_POINTS, statId, Map.of(), data.unspentStatPoints());
            }
            projected.put(statId, current + requested);
        }
        // The cast cannot truncate because totalRequested never exceeds the int unspent count.
        // Example: 5 unspent and 3 requested leave 2.
        return new BatchAllocationResult(BatchAllocationStatus.APPLIED,
                null,
                Map.copyOf(projected),
                data.unspentStatPoints() - (int) totalRequested);
    }

    /**
     * Runs the batch checks for a single stat in the order amount, already at cap, would exceed
     * cap, enough points; the caller has already resolved the definition. Rejections still report
     * current and unspent values. Example: current 2, cap 5, unspent 4. A request of 3 is APPLIED
     * with newAllocation 5 and 1 point remaining. A request of 4 is WOULD_EXCEED_STAT_CAP, because
     * the cap check runs before the points check.
     */
    static AllocationResult calculate(PlayerRpgData data, RpgStatDefinition definition, int requestedPoints) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definition, "definition");
        ResourceLocation statId = definition.id();
        int current = data.allocatedStats().getOrDefault(statId, 0);
        int cap = definition.maxUsefulPoints();
        // The amount is checked first so that a negative request never reaches the subtraction,
        // where it would increase the unspent points.
        if (requestedPoints <= 0) {
            return AllocationResult.rejected(AllocationStatus.INVALID_AMOUNT, statId, requestedPoints, current, data.unspentStatPoints(), cap);
        }
        if (current >= cap) {
            return AllocationResult.rejected(AllocationStatus.STAT_AT_CAP, statId, requestedPoints, current, data.unspentStatPoints(), cap);
        }
        if (requestedPoints > cap - current) {
            return AllocationResult.rejected(AllocationStatus.WOULD_EXCEED_STAT_CAP, statId, requestedPoints, current, data.unspentStatPoints(), cap);
        }
        if (requestedPoints > data.unspentStatPoints()) {
            return AllocationResult.rejected(AllocationStatus.INSUFFICIENT_POINTS, statId, requestedPoints, current, data.unspentStatPoints(), cap);
        }
        return new AllocationResult(
                AllocationStatus.APPLIED,
                statId,
                requestedPoints,
                current,
                current + requestedPoints,
                data.unspentStatPoints() - requestedPoints,
                cap);
    }

    /**
     * Result categories of a single allocation request.
     */
    public enum AllocationStatus {
        APPLIED,
        INVALID_AMOUNT,
        /**
         * Produced only by allocate, before capability data is read.
         */
        UNKNOWN_STAT,
        INSUFFICIENT_POINTS,
        STAT_AT_CAP,
        WOULD_EXCEED_STAT_CAP,
        /**
         * Reported when the player has no PLAYER_RPG_DATA capability.
         */
        CAPABILITY_UNAVAILABLE
    }

    /**
     * Complete outcome for a batch purchase. {@code APPLIED} means all projected changes were saved
     * and synchronized together; every rejected state guarantees that the player's unspent points and
     * allocations remain unchanged.
     */
    public enum BatchAllocationStatus {
        APPLIED,
        /**
         * Only the batch path can send an empty request.
         */
        EMPTY_REQUEST,
        INVALID_AMOUNT,
        UNKNOWN_STAT,
        INSUFFICIENT_POINTS,
        STAT_AT_CAP,
        WOULD_EXCEED_STAT_CAP,
        CAPABILITY_UNAVAILABLE
    }

    /**
     * Result of an all-or-nothing batch allocation.
     */
    public record BatchAllocationResult(
            BatchAllocationStatus status,
            ResourceLocation problemStatId,
            Map<ResourceLocation, Integer> newAllocations,
            int remainingUnspentPoints
    ) {
        /**
         * Map.copyOf stores an immutable copy, so the result cannot change through the caller's
         * map, and null keys or values throw. problemStatId may be null, as it is for APPLIED,
         * EMPTY_REQUEST and CAPABILITY_UNAVAILABLE.
         */
        public BatchAllocationResult {
            status = Objects.requireNonNull(status, "status");
            newAllocations = Map.copyOf(Objects.requireNonNull(newAllocations, "newAllocations"));
        }

        public boolean applied() {
            return status == BatchAllocationStatus.APPLIED;
        }

        private static BatchAllocationResult rejected(BatchAllocationStatus status,
                                                   ResourceLocation problemStatId,
                                                   Map<ResourceLocation, Integer> newAllocations,
                                                   int remainingUnspentPoints) {
            return new BatchAllocationResult(status, problemStatId, newAllocations, remainingUnspentPoints);
        }
    }

    /**
     * Outcome of an allocation request. A rejected result reports the same previous and new allocation,
     * since no points were consumed.
     */
    public record AllocationResult(
            AllocationStatus status,
            ResourceLocation statId,
            int requestedPoints,
            int previousAllocation,
            int newAllocation,
            int remainingUnspentPoints,
            int statCap
    ) {
        /**
         * statId is required, so every single-stat result names its stat, including UNKNOWN_STAT
         * and CAPABILITY_UNAVAILABLE rejections.
         */
        public AllocationResult {
            Objects.requireNonNull(status, "status");
            Objects.requireNonNull(statId, "statId");
        }

        public boolean applied() {
            return status == AllocationStatus.APPLIED;
        }

        /**
         * remainingUnspentPoints is the unspent count the caller passes in, which is the player's
         * unchanged balance, or zero when none was read.
         */
        private static AllocationResult rejected(AllocationStatus status,
                                                 ResourceLocation statId,
                                                 int requestedPoints,
                                                 int currentAllocation,
                                                 int unspentPoints,
                                                 int statCap) {
            return new AllocationResult(
                    status,
                    statId,
                    requestedPoints,
                    currentAllocation,
                    currentAllocation,
                    unspentPoints,
                    statCap);
        }
    }
}
