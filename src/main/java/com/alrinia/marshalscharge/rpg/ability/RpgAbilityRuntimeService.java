/*
 * Keeps the server-side runtime state of passive, automatic and toggle abilities in line with the
 * player's class, unlocks and resources. tick runs every tick but does the maintenance pass only
 * every BEHAVIOR_TICK_INTERVAL ticks, or at once through reconcileNow: it adds and removes
 * passives, drops invalid toggles, ticks behaviours and syncs the active set to the client. Due
 * toggle costs are charged on every tick while a toggle is active. Every path that turns an
 * ability off goes through disable, which clears the combat state, calls onRuntimeDisabled and
 * resyncs.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundActiveRpgAbilities;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RpgAbilityRuntimeService {
    /**
     * The maintenance pass runs when the player's tick counter is a multiple of this value.
     */
    private static final int BEHAVIOR_TICK_INTERVAL = 10;

    private RpgAbilityRuntimeService() {}

    public static boolean isToggleActive(PlayerCombatState combat, ResourceLocation abilityId) {
        return combat.activeToggleAbilities().contains(abilityId);
    }

    public static boolean enableToggle(
            ServerPlayer player,
            RpgAbilityDefinition definition,
            RpgAbilityBehavior behavior,
            RpgAbilityTarget target,
            long now
    ) {
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElse(null);
        // A toggle that is already on returns false, so onRuntimeEnabled is never called twice for
        // it.
        if (combat == null || combat.activeToggleAbilities().contains(definition.id())) {
            return false;
        }

        RpgAbilityBehavior.ExecutionContext context = context(player, definition, target, now);
        // The behaviour runs before any state changes, so if it throws, the toggle stays off and
        // no costs are scheduled.
        try {
            behavior.onRuntimeEnabled(context);
        } catch (RuntimeException exception) {
            logFailure("enable", player, definition, exception);
            return false;
        }

        combat.enableToggle(definition.id());
        // Each PER_INTERVAL cost starts its countdown at now, so the first charge falls one
        // interval after enabling, not at once.
        scheduleRuntimeCosts(combat, definition, now);
        synchronizeRuntimeAbilities(player, combat);
        return true;
    }

    public static boolean disable(ServerPlayer player, ResourceLocation abilityId) {
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElse(null);
        // If disableRuntimeAbility returns false, the method stops without calling the behaviour
        // or syncing.
        if (combat == null || !combat.disableRuntimeAbility(abilityId)) {
            return false;
        }

        // The state is already cleared, so a missing definition or behaviour, or a throwing
        // onRuntimeDisabled, still leaves the ability off.
        RpgAbilityDefinition definition = RpgDefinitionRegistry.instance().findAbility(abilityId).orElse(null);
        RpgAbilityBehavior behavior = definition == null
                ? null
                : RpgAbilityBehaviorRegistry.find(definition.behaviorId()).orElse(null);
        if (definition != null && behavior != null) {
            RpgAbilityTarget target = RpgAbilityTargetingService.resolve(player, definition).target();
            // An absent target becomes none(), so disabling never skips the behaviour callback
            // because of targeting.
            if (target == null) {
                target = RpgAbilityTarget.none();
            }
            try {
                behavior.onRuntimeDisabled(context(player, definition, target, player.m_284548_().m_46467_()));
            } catch (RuntimeException exception) {
                logFailure("disable", player, definition, exception);
            }
        }
        synchronizeRuntimeAbilities(player, combat);
        return true;
    }

    public static void tick(ServerPlayer player) {
        tick(player, false);
    }

    private static void tick(ServerPlayer player, boolean forceMaintenance) {
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElse(null);
        if (combat == null) {
            return;
        }

        boolean maintenanceTick = forceMaintenance || player.f_19797_ % BEHAVIOR_TICK_INTERVAL == 0;
        boolean hasActiveRuntime =
                !combat.activePassiveAbilities().isEmpty() || !combat.activeToggleAbilities().isEmpty();
        // On off-interval ticks with nothing running, the method stops after one capability
        // lookup.
        if (!maintenanceTick && !hasActiveRuntime) {
            return;
        }

        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        RpgClassDefinition classDefinition = data == null
                ? null
                : RpgDefinitionRegistry.instance().findClass(data.classId()).orElse(null);
        // If any of these holds, teardownAll turns off every passive and toggle.
        if (!player.m_6084_()
                || player.m_5833_()
                || data == null
                || classDefinition == null
                || LegacyDacCompatibility.hasConflictingClass(player)) {
            teardownAll(player);
            return;
        }

        // Toggles are validated before costs are paid, so abilities dropped here are not charged.
        // Behaviours tick after payment, so a toggle disabled for lack of resources gets no
        // further tick.
        if (maintenanceTick) {
            reconcilePassives(player, data, combat, classDefinition);
            validateToggles(player, data, combat, classDefinition);
        }
        // Costs are checked on every tick, so an interval that is not a multiple of
        // BEHAVIOR_TICK_INTERVAL is still charged on the tick it falls due.
        if (!combat.activeToggleAbilities().isEmpty()) {
            payDueToggleCosts(player, data, combat);
        }
        if (maintenanceTick) {
            tickRuntimeBehaviors(player, combat);
            synchronizeRuntimeAbilities(player, combat);
        }
    }

    /** Runs the maintenance pass immediately instead of waiting for the tick interval. */
    public static void reconcileNow(ServerPlayer player) {
        tick(player, true);
    }

    public static void teardownAll(ServerPlayer player) {
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElse(null);
        if (combat == null) {
            return;
        }
        // Both sets are copied first because disable removes entries from the combat state during
        // the loop.
        Set<ResourceLocation> active = new LinkedHashSet<>(combat.activePassiveAbilities());
        active.addAll(combat.activeToggleAbilities());
        active.forEach(abilityId -> disable(player, abilityId));
    }

    private static void reconcilePassives(
            ServerPlayer player,
            PlayerRpgData data,
            PlayerCombatState combat,
            RpgClassDefinition classDefinition
    ) {
        Set<ResourceLocation> desired = new LinkedHashSet<>();
        for (ResourceLocation abilityId : classDefinition.abilityIds()) {
            RpgAbilityDefinition definition = RpgDefinitionRegistry.instance().findAbility(abilityId).orElse(null);
            if (definition == null || !data.unlockedAbilities().contains(abilityId)) {
                continue;
            }
            // Only AUTOMATIC and PASSIVE abilities with a registered behaviour are kept running
            // here; ACTIVE and TOGGLE modes are left out of this set.
            if ((definition.activation().mode() == RpgAbilityDefinition.ActivationMode.AUTOMATIC
                    || definition.activation().mode() == RpgAbilityDefinition.ActivationMode.PASSIVE)
                    && RpgAbilityBehaviorRegistry.find(definition.behaviorId()).isPresent()) {
                desired.add(abilityId);
            }
        }

        // Iterates over a copy because disable mutates activePassiveAbilities. Removals happen
        // before additions.
        new LinkedHashSet<>(combat.activePassiveAbilities()).stream()
                .filter(abilityId -> !desired.contains(abilityId))
                .forEach(abilityId -> disable(player, abilityId));
        long now = player.m_284548_().m_46467_();
        desired.stream()
                .filter(abilityId -> !combat.activePassiveAbilities().contains(abilityId))
                .forEach(abilityId -> enablePassive(player, combat, abilityId, now));
    }

    private static void enablePassive(
            ServerPlayer player,
            PlayerCombatState combat,
            ResourceLocation abilityId,
            long now
    ) {
        RpgAbilityDefinition definition = RpgDefinitionRegistry.instance().findAbility(abilityId).orElse(null);
        RpgAbilityBehavior behavior = definition == null
                ? null
                : RpgAbilityBehaviorRegistry.find(definition.behaviorId()).orElse(null);
        if (definition == null || behavior == null) {
            return;
        }
        RpgAbilityTargetingService.TargetResult targetResult =
                RpgAbilityTargetingService.resolve(player, definition);
        // An invalid target just skips enabling. The ability stays desired, so the next
        // maintenance pass tries it again.
        if (!targetResult.valid()) {
            return;
        }
        try {
            behavior.onRuntimeEnabled(context(player, definition, targetResult.target(), now));
            // The passive is recorded only after onRuntimeEnabled returns without throwing.
            combat.enablePassive(abilityId);
        } catch (RuntimeException exception) {
            logFailure("enable", player, definition, exception);
        }
    }

    private static void validateToggles(
            ServerPlayer player,
            PlayerRpgData data,
            PlayerCombatState combat,
            RpgClassDefinition classDefinition
    ) {
        // An ability with no unlock level maps to Integer.MAX_VALUE, which no level can reach, so
        // it is disabled. Example: an unlock level of 10 at player level 9 disables the toggle.
        new LinkedHashSet<>(combat.activeToggleAbilities()).forEach(abilityId -> {
            RpgAbilityDefinition definition = RpgDefinitionRegistry.instance().findAbility(abilityId).orElse(null);
            if (definition == null
                    || definition.activation().mode() != RpgAbilityDefinition.ActivationMode.TOGGLE
                    || !classDefinition.abilityIds().contains(abilityId)
                    || !data.unlockedAbilities().contains(abilityId)
                    || classDefinition.unlockLevelFor(abilityId).orElse(Integer.MAX_VALUE) > data.level()
                    || RpgAbilityBehaviorRegistry.find(definition.behaviorId()).isEmpty()) {
                disable(player, abilityId);
            }
        });
    }

    private static void payDueToggleCosts(ServerPlayer player, PlayerRpgData data, PlayerCombatState combat) {
        long now = player.m_284548_().m_46467_();
        new LinkedHashSet<>(combat.activeToggleAbilities()).forEach(abilityId -> {
            RpgAbilityDefinition definition = RpgDefinitionRegistry.instance().findAbility(abilityId).orElse(null);
            if (definition == null) {
                disable(player, abilityId);
                return;
            }
            // Due costs on the same resource are summed. Example: costs of 5 and 3 on one resource
            // merge into 8, and affordability is checked against 8.
            Map<ResourceLocation, Integer> due = new LinkedHashMap<>();
            List<Integer> dueIndexes = new ArrayList<>();
            for (int index = 0; index < definition.costs().size(); index++) {
                RpgAbilityDefinition.ResourceCost cost = definition.costs().get(index);
                if (cost.timing() != RpgAbilityDefinition.CostTiming.PER_INTERVAL
                        || now < combat.nextRuntimeCostTick(abilityId, index)) {
                    continue;
                }
                due.merge(cost.resourceId(), RpgAbilityCosts.effectiveCost(cost, data), Integer::sum);
                dueIndexes.add(index);
            }
            if (due.isEmpty()) {
                return;
            }
            // Payment is all or nothing: if any resource falls short, the toggle is disabled and
            // nothing is deducted. A resource the player lacks counts as 0.
            boolean affordable = due.entrySet().stream().allMatch(entry ->
                    data.resourceAmounts().getOrDefault(entry.getKey(), 0) >= entry.getValue());
            if (!affordable) {
                disable(player, abilityId);
                return;
            }
            // The deduction is made against the data current inside mutateAndSync, and a false
            // result turns the toggle off.
            boolean paid = PlayerRpgSyncService.mutateAndSync(player, current ->
                    due.forEach((resourceId, amount) -> current.setResourceAmount(
                            resourceId,
                            current.resourceAmounts().getOrDefault(resourceId, 0) - amount
                    )), EnumSet.of(PlayerRpgField.RESOURCE_AMOUNTS));
            if (!paid) {
                disable(player, abilityId);
            } else {
                // Only the charged cost indexes are rescheduled, each from now. Example: an
                // interval of 40 charged at tick 1000 falls due next at 1040.
                dueIndexes.forEach(index -> combat.setNextRuntimeCostTick(
                        abilityId,
                        index,
                        now + definition.costs().get(index).intervalTicks()
                ));
            }
        });
    }

    private static void tickRuntimeBehaviors(ServerPlayer player, PlayerCombatState combat) {
        Set<ResourceLocation> active = new LinkedHashSet<>(combat.activePassiveAbilities());
        active.addAll(combat.activeToggleAbilities());
        long now = player.m_284548_().m_46467_();
        active.forEach(abilityId -> {
            RpgAbilityDefinition definition = RpgDefinitionRegistry.instance().findAbility(abilityId).orElse(null);
            RpgAbilityBehavior behavior = definition == null
                    ? null
                    : RpgAbilityBehaviorRegistry.find(definition.behaviorId()).orElse(null);
            if (definition == null || behavior == null) {
                disable(player, abilityId);
                return;
            }
            RpgAbilityTargetingService.TargetResult targetResult =
                    RpgAbilityTargetingService.resolve(player, definition);
            // Here an invalid target turns the ability off, unlike in enablePassive, which only
            // skips it.
            if (!targetResult.valid()) {
                disable(player, abilityId);
                return;
            }
            try {
                behavior.onRuntimeTick(context(player, definition, targetResult.target(), now));
            } catch (RuntimeException exception) {
                // A behaviour that throws during its tick is logged and disabled, so it does not
                // fail on every later pass.
                logFailure("tick", player, definition, exception);
                disable(player, abilityId);
            }
        });
    }

    private static void scheduleRuntimeCosts(PlayerCombatState combat, RpgAbilityDefinition definition, long now) {
        for (int index = 0; index < definition.costs().size(); index++) {
            RpgAbilityDefinition.ResourceCost cost = definition.costs().get(index);
            // Costs with any other timing get no schedule entry and are never charged by
            // payDueToggleCosts.
            if (cost.timing() == RpgAbilityDefinition.CostTiming.PER_INTERVAL) {
                combat.setNextRuntimeCostTick(definition.id(), index, now + cost.intervalTicks());
            }
        }
    }

    private static void synchronizeRuntimeAbilities(ServerPlayer player, PlayerCombatState combat) {
        Set<ResourceLocation> active = combat.activeRuntimeAbilities();
        // The packet goes out only when requiresRuntimeAbilitySync returns true. The set is marked
        // synchronized only if sendToPlayer reports success, so a failed send is tried again on a
        // later call.
        if (combat.requiresRuntimeAbilitySync(active)
                && ModNetwork.sendToPlayer(player, new ClientboundActiveRpgAbilities(active))) {
            combat.markRuntimeAbilitiesSynchronized(active);
        }
        // Visual reconciliation runs on every call, whether or not a packet was sent.
        RpgAbilityVisualSyncService.reconcile(player, combat, active);
    }

    private static RpgAbilityBehavior.ExecutionContext context(
            ServerPlayer player,
            RpgAbilityDefinition definition,
            RpgAbilityTarget target,
            long now
    ) {
        return new RpgAbilityBehavior.ExecutionContext(player, definition, target, now);
    }

    private static void logFailure(
            String phase,
            ServerPlayer player,
            RpgAbilityDefinition definition,
            RuntimeException exception
    ) {
        // The exception is passed as the last argument after the placeholders, so the logger
        // records its stack trace.
        MarshalsCharge.LOGGER.error(
                "RPG runtime ability {} failed during {} for {}",
                definition.id(),
                phase,
                player.m_6302_(),
                exception
        );
    }
}
