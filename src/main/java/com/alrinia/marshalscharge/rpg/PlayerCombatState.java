/*
 * Tracks one player's combat runtime state in game ticks: the cast in progress, combat activity,
 * the last resource gain per channel, charging, active and timed statuses, passive and toggle
 * abilities with their per-cost schedules, aura visual windows and a temporary fury effect. Each
 * of the status, runtime-ability and visual-ability sets has a snapshot. A caller asks the
 * matching requires…Sync method whether the current set differs from that snapshot, then calls
 * mark…Synchronized to store the new one. Fury fields expire lazily when they are queried. reset
 * returns every field to its initial value.
 */
package com.alrinia.marshalscharge.rpg;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTarget;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class PlayerCombatState {
    /**
     * Channel key shared by the hostile-hit helpers. It lives in the same map as every other
     * resource channel, so a caller passing this same key to markResourceGain affects it too.
     */
    private static final ResourceLocation HOSTILE_HIT_RESOURCE_CHANNEL = Objects.requireNonNull(
            ResourceLocation.m_214293_("marshals_charge", "hostile_hit"));

    private ResourceLocation activeAbilityId;
    private RpgAbilityTarget activeAbilityTarget;
    private long castStartedAtTick;
    private long castCompletesAtTick;
    private long lastCombatActionTick;
    private boolean inCombat;
    /**
     * Counts nested begin/end suppression calls. Suppression holds while any begin is still
     * unmatched.
     */
    private int hostileResourceGainSuppressionDepth;
    /**
     * Channels that were never marked are absent, and lookups report them as -1.
     */
    private final Map<ResourceLocation, Long> lastResourceGainTicks = new LinkedHashMap<>();
    private final Map<ResourceLocation, Long> statusChargeStartedAtTicks = new LinkedHashMap<>();
    private final Set<ResourceLocation> activeStatuses = new LinkedHashSet<>();
    private final Map<ResourceLocation, Long> statusExpiresAtTicks = new LinkedHashMap<>();
    /**
     * Snapshot of activeStatuses taken at the last markStatusesSynchronized. The false flag below
     * forces the first sync even when both sets are empty.
     */
    private Set<ResourceLocation> lastSynchronizedStatuses = Set.of();
    private boolean statusSyncInitialized;
    private final Set<ResourceLocation> activePassiveAbilities = new LinkedHashSet<>();
    private final Set<ResourceLocation> activeToggleAbilities = new LinkedHashSet<>();
    /**
     * Keyed by ability and cost index, so one ability can schedule several costs independently.
     */
    private final Map<RuntimeCostKey, Long> nextRuntimeCostTicks = new LinkedHashMap<>();
    private Set<ResourceLocation> lastSynchronizedRuntimeAbilities = Set.of();
    private boolean runtimeAbilitySyncInitialized;
    private final Map<ResourceLocation, Long> auraVisualExpiresAtTicks = new LinkedHashMap<>();
    private Set<ResourceLocation> lastSynchronizedVisualAbilities = Set.of();
    private boolean visualAbilitySyncInitialized;
    /**
     * Zero means no fury. The three fury fields are set together by activateDesperateFury and
     * cleared together by clearDesperateFury.
     */
    private long desperateFuryEndsAtTick;
    private int desperateFuryAuraBoostLevels;
    private long desperateFuryImmunityEndsAtTick;

    public Optional<ResourceLocation> activeAbilityId() {
        return Optional.ofNullable(activeAbilityId);
    }

    public Optional<RpgAbilityTarget> activeAbilityTarget() {
        return Optional.ofNullable(activeAbilityTarget);
    }

    public long castStartedAtTick() {
        return castStartedAtTick;
    }

    public long castCompletesAtTick() {
        return castCompletesAtTick;
    }

    public long lastCombatActionTick() {
        return lastCombatActionTick;
    }

    public boolean isInCombat() {
        return inCombat;
    }

    public long lastHostileResourceGainTick() {
        return lastResourceGainTick(HOSTILE_HIT_RESOURCE_CHANNEL);
    }

    public void markHostileResourceGain(long gameTick) {
        markResourceGain(HOSTILE_HIT_RESOURCE_CHANNEL, gameTick);
    }

    public long lastResourceGainTick(ResourceLocation channelId) {
        // Marks clamp ticks to zero or more, so -1 unambiguously means never marked.
        return lastResourceGainTicks.getOrDefault(Objects.requireNonNull(channelId, "channelId"), -1L);
    }

    public void markResourceGain(ResourceLocation channelId, long gameTick) {
        lastResourceGainTicks.put(Objects.requireNonNull(channelId, "channelId"), Math.max(0L, gameTick));
    }

    public long statusChargeStartedAtTick(ResourceLocation statusId) {
        return statusChargeStartedAtTicks.getOrDefault(Objects.requireNonNull(statusId, "statusId"), -1L);
    }

    public void beginStatusCharge(ResourceLocation statusId, long gameTick) {
        // putIfAbsent keeps the earliest start, so repeated calls while charging do not restart
        // the charge.
        statusChargeStartedAtTicks.putIfAbsent(Objects.requireNonNull(statusId, "statusId"), Math.max(0L, gameTick));
    }

    public void clearStatusCharge(ResourceLocation statusId) {
        statusChargeStartedAtTicks.remove(Objects.requireNonNull(statusId, "statusId"));
    }

    public boolean activateStatus(ResourceLocation statusId) {
        Objects.requireNonNull(statusId, "statusId");
        // Activation ends any charge and drops any expiry, so a status that was timed becomes
        // untimed. The method returns true only if the status was not already active.
        statusChargeStartedAtTicks.remove(statusId);
        statusExpiresAtTicks.remove(statusId);
        return activeStatuses.add(statusId);
    }

    public boolean activateTimedStatus(ResourceLocation statusId, long gameTick, int durationTicks) {
        Objects.requireNonNull(statusId, "statusId");
        if (durationTicks < 1) {
            throw new IllegalArgumentException("Timed status duration must be positive");
        }
        statusChargeStartedAtTicks.remove(statusId);
        // For example, tick 100 with duration 40 stores an expiry of 140.
        statusExpiresAtTicks.put(statusId, Math.max(0L, gameTick) + durationTicks);
        // Clearing the flag makes the next requiresStatusSync return true even when the set is
        // unchanged, as when an already active status only gets a new expiry.
        statusSyncInitialized = false;
        return activeStatuses.add(statusId);
    }

    public int statusRemainingTicks(ResourceLocation statusId, long gameTick) {
        Objects.requireNonNull(statusId, "statusId");
        if (!activeStatuses.contains(statusId)) {
            return 0;
        }
        Long expiresAt = statusExpiresAtTicks.get(statusId);
        if (expiresAt == null) {
            return 0;
        }
        // Untimed statuses report 0, the same as inactive ones. With expiry 140 at tick 150, the
        // result clamps to 0, and large gaps clamp to Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE,
                Math.max(0L, expiresAt - Math.max(0L, gameTick)));
    }

    public boolean clearStatus(ResourceLocation statusId) {
        Objects.requireNonNull(statusId, "statusId");
        statusChargeStartedAtTicks.remove(statusId);
        statusExpiresAtTicks.remove(statusId);
        return activeStatuses.remove(statusId);
    }

    public boolean isStatusActive(ResourceLocation statusId) {
        return activeStatuses.contains(Objects.requireNonNull(statusId, "statusId"));
    }

    public Set<ResourceLocation> activeStatuses() {
        return Collections.unmodifiableSet(activeStatuses);
    }

    public boolean requiresStatusSync() {
        return !statusSyncInitialized || !lastSynchronizedStatuses.equals(activeStatuses);
    }

    public void markStatusesSynchronized() {
        // A copy is stored because comparing against the live set would always match and never
        // detect a change.
        lastSynchronizedStatuses = Set.copyOf(activeStatuses);
        statusSyncInitialized = true;
    }

    public void beginHostileResourceGainSuppression() {
        hostileResourceGainSuppressionDepth++;
    }

    public void endHostileResourceGainSuppression() {
        // Flooring at zero means an unmatched end cannot leave a negative depth that would swallow
        // a later begin.
        hostileResourceGainSuppressionDepth = Math.max(0, hostileResourceGainSuppressionDepth - 1);
    }

    public boolean isHostileResourceGainSuppressed() {
        return hostileResourceGainSuppressionDepth > 0;
    }

    public Set<ResourceLocation> activePassiveAbilities() {
        return Collections.unmodifiableSet(activePassiveAbilities);
    }

    public Set<ResourceLocation> activeToggleAbilities() {
        return Collections.unmodifiableSet(activeToggleAbilities);
    }

    public boolean enablePassive(ResourceLocation abilityId) {
        return activePassiveAbilities.add(Objects.requireNonNull(abilityId, "abilityId"));
    }

    public boolean enableToggle(ResourceLocation abilityId) {
        return activeToggleAbilities.add(Objects.requireNonNull(abilityId, "abilityId"));
    }

    public boolean disableRuntimeAbility(ResourceLocation abilityId) {
        Objects.requireNonNull(abilityId, "abilityId");
        // Removes the schedule for every cost index of this ability, not just one.
        nextRuntimeCostTicks.keySet().removeIf(key -> key.abilityId().equals(abilityId));
        // The non-short-circuit | ensures both sets are always cleared, even when the passive
        // removal already succeeded.
        return activePassiveAbilities.remove(abilityId) | activeToggleAbilities.remove(abilityId);
    }

    public Set<ResourceLocation> activeRuntimeAbilities() {
        // Passives come first, then toggles. An id present in both sets appears once.
        LinkedHashSet<ResourceLocation> active = new LinkedHashSet<>(activePassiveAbilities);
        active.addAll(activeToggleAbilities);
        return Collections.unmodifiableSet(active);
    }

    public boolean requiresRuntimeAbilitySync(Set<ResourceLocation> activeAbilities) {
        Objects.requireNonNull(activeAbilities, "activeAbilities");
        return !runtimeAbilitySyncInitialized || !lastSynchronizedRuntimeAbilities.equals(activeAbilities);
    }

    public void markRuntimeAbilitiesSynchronized(Set<ResourceLocation> activeAbilities) {
        lastSynchronizedRuntimeAbilities = Set.copyOf(Objects.requireNonNull(activeAbilities, "activeAbilities"));
        runtimeAbilitySyncInitialized = true;
    }

    public boolean hasAuraVisualWindow(ResourceLocation abilityId) {
        return auraVisualExpiresAtTicks.containsKey(Objects.requireNonNull(abilityId, "abilityId"));
    }

    public boolean isAuraVisualVisible(ResourceLocation abilityId, long gameTick) {
        // A missing window compares against Long.MIN_VALUE and is never visible. With expiry 200,
        // tick 199 is visible and tick 200 is not. A window past its expiry still counts for
        // hasAuraVisualWindow until it is cleared.
        return Math.max(0L, gameTick) < auraVisualExpiresAtTicks.getOrDefault(
                Objects.requireNonNull(abilityId, "abilityId"), Long.MIN_VALUE);
    }

    public void showAuraVisualUntil(ResourceLocation abilityId, long expiresAtTick) {
        auraVisualExpiresAtTicks.put(Objects.requireNonNull(abilityId, "abilityId"), Math.max(0L, expiresAtTick));
    }

    public void clearAuraVisualWindow(ResourceLocation abilityId) {
        auraVisualExpiresAtTicks.remove(Objects.requireNonNull(abilityId, "abilityId"));
    }

    public boolean requiresVisualAbilitySync(Set<ResourceLocation> visibleAbilities) {
        Objects.requireNonNull(visibleAbilities, "visibleAbilities");
        return !visualAbilitySyncInitialized || !lastSynchronizedVisualAbilities.equals(visibleAbilities);
    }

    public void markVisualAbilitiesSynchronized(Set<ResourceLocation> visibleAbilities) {
        lastSynchronizedVisualAbilities = Set.copyOf(Objects.requireNonNull(visibleAbilities, "visibleAbilities"));
        visualAbilitySyncInitialized = true;
    }

    public void setNextRuntimeCostTick(ResourceLocation abilityId, int costIndex, long gameTick) {
        nextRuntimeCostTicks.put(new RuntimeCostKey(Objects.requireNonNull(abilityId, "abilityId"), costIndex),
                Math.max(0L, gameTick));
    }

    public long nextRuntimeCostTick(ResourceLocation abilityId, int costIndex) {
        // An unscheduled ability/index pair returns Long.MAX_VALUE, a tick that game time does not
        // reach.
        return nextRuntimeCostTicks.getOrDefault(new RuntimeCostKey(abilityId, costIndex), Long.MAX_VALUE);
    }

    public void beginCast(ResourceLocation abilityId, long startedAtTick, long completesAtTick) {
        beginCast(abilityId, RpgAbilityTarget.none(), startedAtTick, completesAtTick);
    }

    public void beginCast(
            ResourceLocation abilityId,
            RpgAbilityTarget target,
            long startedAtTick,
            long completesAtTick
    ) {
        activeAbilityId = Objects.requireNonNull(abilityId, "abilityId");
        activeAbilityTarget = Objects.requireNonNull(target, "target");
        castStartedAtTick = Math.max(0L, startedAtTick);
        // Completion is never earlier than the start. For example, a start of 100 with a
        // completion of 90 stores 100 for both.
        castCompletesAtTick = Math.max(castStartedAtTick, completesAtTick);
    }

    public void cancelCast() {
        activeAbilityId = null;
        activeAbilityTarget = null;
        // Zeroing the ticks keeps a cancelled cast from leaving stale timing behind for the next
        // reader.
        castStartedAtTick = 0L;
        castCompletesAtTick = 0L;
    }

    public void markCombatAction(long gameTick) {
        lastCombatActionTick = Math.max(0L, gameTick);
        // leaveCombat clears only the flag, so the last action tick survives it.
        inCombat = true;
    }

    public void leaveCombat() {
        inCombat = false;
    }

    public void activateDesperateFury(long now, int durationTicks, int auraBoostLevels, int immunityTicks) {
        // Each duration is at least one tick and the boost is at least one level. Immunity has its
        // own end tick, which may be shorter or longer than the fury itself.
        desperateFuryEndsAtTick = Math.max(0L, now) + Math.max(1, durationTicks);
        desperateFuryAuraBoostLevels = Math.max(1, auraBoostLevels);
        desperateFuryImmunityEndsAtTick = Math.max(0L, now) + Math.max(1, immunityTicks);
    }

    public int desperateFuryAuraBoostLevels(long now) {
        // Once fury has ended, the first query clears every fury field, including immunity, and
        // returns 0.
        if (now >= desperateFuryEndsAtTick) {
            clearDesperateFury();
            return 0;
        }
        return desperateFuryAuraBoostLevels;
    }

    public boolean hasDesperateFuryImmunity(long now) {
        // This check does not clear expired state. It only compares against the stored end tick,
        // which is 0 after a clear.
        return now < desperateFuryImmunityEndsAtTick;
    }

    public int desperateFuryRemainingTicks(long now) {
        long remaining = desperateFuryEndsAtTick - Math.max(0L, now);
        if (remaining <= 0L) {
            clearDesperateFury();
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, remaining);
    }

    public int desperateFuryImmunityRemainingTicks(long now) {
        // Immunity is reported only while fury lasts, and this call may clear fury. For example,
        // with fury ending at 120 and immunity at 160, tick 130 returns 0 and wipes both.
        if (desperateFuryRemainingTicks(now) <= 0) {
            return 0;
        }
        long remaining = desperateFuryImmunityEndsAtTick - Math.max(0L, now);
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, remaining));
    }

    public void clearDesperateFury() {
        desperateFuryEndsAtTick = 0L;
        desperateFuryAuraBoostLevels = 0;
        desperateFuryImmunityEndsAtTick = 0L;
    }

    public void reset() {
        // Clears the cast first, then every other field. The cleared flags make each set's next
        // sync check return true.
        cancelCast();
        lastCombatActionTick = 0L;
        lastResourceGainTicks.clear();
        statusChargeStartedAtTicks.clear();
        activeStatuses.clear();
        statusExpiresAtTicks.clear();
        lastSynchronizedStatuses = Set.of();
        statusSyncInitialized = false;
        inCombat = false;
        hostileResourceGainSuppressionDepth = 0;
        activePassiveAbilities.clear();
        activeToggleAbilities.clear();
        nextRuntimeCostTicks.clear();
        lastSynchronizedRuntimeAbilities = Set.of();
        runtimeAbilitySyncInitialized = false;
        auraVisualExpiresAtTicks.clear();
        lastSynchronizedVisualAbilities = Set.of();
        visualAbilitySyncInitialized = false;
        clearDesperateFury();
    }

    /**
     * Record equality covers both components, so map lookups match only on the same ability and
     * index.
     */
    private record RuntimeCostKey(ResourceLocation abilityId, int costIndex) {
    }
}
