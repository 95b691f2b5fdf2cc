/*
 * Server-side entry points for using RPG abilities: activating from a loadout slot or by id,
 * completing timed casts, cancelling casts and counting down cooldowns. activate runs a fixed
 * chain of checks, and each failed check returns an ActivationResult with its own status. Only
 * after all checks pass does it charge resource costs, then either records a pending cast in
 * PlayerCombatState or runs the behavior at once through executeNow. tickCast later completes a
 * due cast by rechecking class, unlock level, target and behavior before calling executeNow, which
 * refunds charged costs when execution fails and writes the cooldown on success. Data changes go
 * through PlayerRpgSyncService.mutateAndSync with the touched fields, except in
 * tickOnlineCooldowns, which edits cooldowns directly and syncs less often.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatService;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RpgAbilityService {
    private RpgAbilityService() {}

    /**
     * Slots outside 0 to ACTIVATION_SLOT_COUNT - 1 and empty slots both report EMPTY_SLOT with the
     * id from unknownAbilityId, because ActivationResult needs a non-null abilityId even when no
     * ability was chosen.
     */
    public static ActivationResult activateSlot(ServerPlayer player, int slot) {
        Objects.requireNonNull(player, "player");
        if (slot < 0 || slot >= RpgAbilityLoadoutService.ACTIVATION_SLOT_COUNT) {
            return ActivationResult.rejected(
                    ActivationStatus.EMPTY_SLOT, unknownAbilityId());
        }
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElse(null);
        if (data == null) {
            return ActivationResult.rejected(
                    ActivationStatus.CAPABILITY_UNAVAILABLE, unknownAbilityId());
        }
        // A null entry in the loadout marks an empty slot; a filled slot is handed to activate,
        // which repeats the capability lookup and runs every other check.
        ResourceLocation abilityId = data.abilityLoadout().get(slot);
        if (abilityId == null) {
            return ActivationResult.rejected(
                    ActivationStatus.EMPTY_SLOT, unknownAbilityId());
        }
        return activate(player, abilityId);
    }

    /**
     * The checks run in a fixed order, and costs are only deducted after target and behavior
     * validation pass, so a rejected activation spends nothing. Returns the first failing status,
     * or ACTIVATED, CAST_STARTED or DEACTIVATED.
     */
    public static ActivationResult activate(ServerPlayer player, ResourceLocation abilityId) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(abilityId, "abilityId");

        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElse(null);
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElse(null);
        if (data == null || combat == null) {
            return ActivationResult.rejected(
                    ActivationStatus.CAPABILITY_UNAVAILABLE, abilityId);
        }
        // The player must pass m_6084_ and fail m_5833_, or the result is PLAYER_UNAVAILABLE.
        if (!player.m_6084_() || player.m_5833_()) {
            return ActivationResult.rejected(
                    ActivationStatus.PLAYER_UNAVAILABLE, abilityId);
        }
        // While LegacyDacCompatibility reports a conflicting class, no ability can be used, and
        // the result is PROGRESSION_SUSPENDED.
        if (LegacyDacCompatibility.hasConflictingClass(player)) {
            return ActivationResult.rejected(
                    ActivationStatus.PROGRESSION_SUSPENDED, abilityId);
        }

        RpgDefinitionRegistry registry = RpgDefinitionRegistry.instance();
        RpgClassDefinition classDefinition = registry.findClass(data.classId()).orElse(null);
        if (classDefinition == null) {
            return ActivationResult.rejected(
                    ActivationStatus.NO_ACTIVE_CLASS, abilityId);
        }
        RpgAbilityDefinition definition = registry.findAbility(abilityId).orElse(null);
        if (definition == null) {
            return ActivationResult.rejected(
                    ActivationStatus.UNKNOWN_ABILITY, abilityId);
        }
        if (!classDefinition.abilityIds().contains(abilityId)) {
            return ActivationResult.rejected(
                    ActivationStatus.ABILITY_NOT_OWNED, abilityId);
        }
        // The ability must be in unlockedAbilities, and the class unlock level must not exceed the
        // player level. A class with no unlock level for the id gives Integer.MAX_VALUE, so it
        // always counts as locked. For example, unlock level 5 at level 4 gives ABILITY_LOCKED.
        if (!data.unlockedAbilities().contains(abilityId)
                || classDefinition.unlockLevelFor(abilityId).orElse(Integer.MAX_VALUE) > data.level()) {
            return ActivationResult.rejected(
                    ActivationStatus.ABILITY_LOCKED, abilityId);
        }
        // Only ACTIVE and TOGGLE modes can be triggered here; every other mode gives
        // NOT_ACTIVATABLE.
        boolean toggle = definition.activation().mode() == RpgAbilityDefinition.ActivationMode.TOGGLE;
        if (definition.activation().mode() != RpgAbilityDefinition.ActivationMode.ACTIVE
                && !toggle) {
            return ActivationResult.rejected(
                    ActivationStatus.NOT_ACTIVATABLE, abilityId);
        }

        RpgAbilityBehavior behavior = RpgAbilityBehaviorRegistry.find(definition.behaviorId())
                .orElse(null);
        if (behavior == null) {
            return ActivationResult.rejected(
                    ActivationStatus.BEHAVIOR_UNAVAILABLE, abilityId);
        }
        // Turning off a running toggle comes before the casting and cooldown checks, so a toggle
        // can be ended while another cast is pending or while its cooldown runs. Turning it off
        // charges no cost.
        if (toggle && RpgAbilityRuntimeService.isToggleActive(combat, abilityId)) {
            RpgAbilityRuntimeService.disable(player, abilityId);
            return new ActivationResult(
                    ActivationStatus.DEACTIVATED, abilityId, null, 0, 0, 0, "");
        }
        // Each player can have only one pending cast at a time.
        if (combat.activeAbilityId().isPresent()) {
            return ActivationResult.rejected(
                    ActivationStatus.ALREADY_CASTING, abilityId);
        }

        // Cooldown is read under both the shared cooldown key and the ability's own id, and the
        // larger value counts. For example, shared key at 40 and own id at 0 gives ON_COOLDOWN
        // with 40 remaining. When both keys are equal, both reads hit the same entry.
        ResourceLocation cooldownKey = definition.activation().cooldownKey(abilityId);
        int cooldown = Math.max(data.cooldowns().getOrDefault(cooldownKey, 0),
                data.cooldowns().getOrDefault(abilityId, 0));
        if (cooldown > 0) {
            return new ActivationResult(
                    ActivationStatus.ON_COOLDOWN, abilityId, null, 0, 0, cooldown, "");
        }

        RpgAbilityTargetingService.TargetResult targetResult =
                RpgAbilityTargetingService.resolve(player, definition);
        if (!targetResult.valid()) {
            // The reason carries the targeting status name in lower case, for example a status
            // NO_TARGET would become "no_target".
            return new ActivationResult(
                    ActivationStatus.INVALID_TARGET,
                    abilityId,
                    null,
                    0,
                    0,
                    0,
                    targetResult.status().name().toLowerCase(Locale.ROOT));
        }
        RpgAbilityTarget target = targetResult.target();
        RpgAbilityBehavior.ActivationCheck behaviorCheck =
                validateBehavior(player, definition, behavior, target);
        if (!behaviorCheck.allowed()) {
            return new ActivationResult(
                    ActivationStatus.BEHAVIOR_REJECTED,
                    abilityId,
                    null,
                    0,
                    0,
                    0,
                    behaviorCheck.reason());
        }

        // All costs are checked before any is deducted, so being short on one resource leaves the
        // others untouched. The result names the first short resource found in map iteration
        // order, with its required and available amounts.
        Map<ResourceLocation, Integer> costs =
                RpgAbilityCosts.activationCosts(definition, data);
        for (var cost : costs.entrySet()) {
            int available = data.resourceAmounts().getOrDefault(cost.getKey(), 0);
            if (available < cost.getValue()) {
                return new ActivationResult(
                        ActivationStatus.INSUFFICIENT_RESOURCE,
                        abilityId,
                        cost.getKey(),
                        cost.getValue(),
                        available,
                        0,
                        "");
            }
        }
        // An empty cost map skips the sync entirely. If mutateAndSync returns false, nothing is
        // charged and the result is CAPABILITY_UNAVAILABLE.
        if (!costs.isEmpty()
                && !PlayerRpgSyncService.mutateAndSync(
                        player,
                        current -> costs.forEach((resourceId, amount) ->
                                current.setResourceAmount(resourceId,
                                        current.resourceAmounts().getOrDefault(resourceId, 0)
                                                - amount)),
                        EnumSet.of(PlayerRpgField.RESOURCE_AMOUNTS))) {
            return ActivationResult.rejected(
                    ActivationStatus.CAPABILITY_UNAVAILABLE, abilityId);
        }

        // The tick value read here is both the behavior's gameTick and the base for the cast
        // completion tick.
        long now = player.m_284548_().m_46467_();
        // With a positive cast time, costs are already paid, and the behavior only runs later from
        // tickCast. For example, now = 1000 and castTimeTicks = 20 sets completion at 1020.
        if (definition.activation().castTimeTicks() > 0) {
            combat.beginCast(
                    abilityId,
                    target,
                    now,
                    now + definition.activation().castTimeTicks());
            return new ActivationResult(
                    ActivationStatus.CAST_STARTED, abilityId, null, 0, 0, 0, "");
        }
        // Instant abilities pass the charged costs on so that executeNow can refund them if
        // execution fails.
        return executeNow(
                player, combat, data, definition, behavior, target, now,
                toggle, costs);
    }

    /**
     * Returns false while no cast is pending or its completion tick has not been reached. Once the
     * cast is due, it is cleared before the rechecks, so a failed recheck drops the cast without
     * retrying it. Returns true only when executeNow reports ACTIVATED.
     */
    public static boolean tickCast(ServerPlayer player) {
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElse(null);
        if (combat == null
                || combat.activeAbilityId().isEmpty()
                || player.m_284548_().m_46467_() < combat.castCompletesAtTick()) {
            return false;
        }
        ResourceLocation abilityId = combat.activeAbilityId().orElseThrow();
        RpgAbilityTarget target = combat.activeAbilityTarget().orElse(null);
        // Clearing the cast before any recheck keeps a failed recheck from leaving it pending,
        // which would make the next tick try it again.
        combat.cancelCast();
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElse(null);
        RpgAbilityDefinition definition =
                RpgDefinitionRegistry.instance().findAbility(abilityId).orElse(null);
        RpgAbilityBehavior behavior = definition == null
                ? null
                : RpgAbilityBehaviorRegistry.find(definition.behaviorId()).orElse(null);
        RpgClassDefinition classDefinition =
                data == null ? null : RpgDefinitionRegistry.instance().findClass(data.classId()).orElse(null);
        // These repeat the class, ownership and unlock checks from activate, because class, level
        // or unlocks can change while the cast is running.
        if (!player.m_6084_()
                || LegacyDacCompatibility.hasConflictingClass(player)
                || data == null
                || definition == null
                || behavior == null
                || target == null
                || classDefinition == null
                || !classDefinition.abilityIds().contains(abilityId)
                || !data.unlockedAbilities().contains(abilityId)
                || classDefinition.unlockLevelFor(abilityId).orElse(Integer.MAX_VALUE) > data.level()) {
            return false;
        }
        // The stored target is revalidated rather than resolved again, so the cast lands on what
        // was aimed at when it began, if that is still valid.
        RpgAbilityTargetingService.TargetResult targetResult =
                RpgAbilityTargetingService.revalidate(player, definition, target);
        if (!targetResult.valid()
                || !validateBehavior(player, definition, behavior, targetResult.target()).allowed()) {
            return false;
        }
        // An empty cost map is passed, so costs paid when the cast began are not refunded if
        // execution fails at this point.
        return executeNow(
                        player,
                        combat,
                        data,
                        definition,
                        behavior,
                        targetResult.target(),
                        player.m_284548_().m_46467_(),
                        definition.activation().mode() == RpgAbilityDefinition.ActivationMode.TOGGLE,
                        Map.of()).status() == ActivationStatus.ACTIVATED;
    }

    /**
     * Returns true only when a pending cast existed and was cleared. It returns false with no
     * capability or no cast. Costs paid for the cast are not refunded.
     */
    public static boolean cancelCast(
            ServerPlayer player, CancellationReason reason) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(reason, "reason");
        return player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .map(combat -> {
                    if (combat.activeAbilityId().isEmpty()) {
                        return false;
                    }
                    combat.cancelCast();
                    return true;
                })
                .orElse(false);
    }

    /**
     * Subtracts elapsedTicks from every cooldown, clamping at 0. For example, 30 with elapsedTicks
     * 50 becomes 0. A value below 1 throws. Returns false when there is nothing to tick, otherwise
     * the mutateAndSync result.
     */
    public static boolean tickCooldowns(ServerPlayer player, int elapsedTicks) {
        if (elapsedTicks < 1) {
            throw new IllegalArgumentException("elapsedTicks must be positive");
        }
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElse(null);
        if (data == null || data.cooldowns().isEmpty()) {
            return false;
        }
        // The entries are copied before the mutation, so each new value comes from this snapshot
        // rather than from the map being written.
        List<Map.Entry<ResourceLocation, Integer>> active =
                new ArrayList<>(data.cooldowns().entrySet());
        return PlayerRpgSyncService.mutateAndSync(
                player,
                current -> active.forEach(entry ->
                        current.setCooldown(entry.getKey(),
                                Math.max(0, entry.getValue() - elapsedTicks))),
                EnumSet.of(PlayerRpgField.COOLDOWNS));
    }

    /**
     * Counts cooldowns down by one on the data directly, without mutateAndSync. Returns true
     * whenever cooldowns existed before the decrement, whether or not a sync was sent.
     */
    public static boolean tickOnlineCooldowns(ServerPlayer player) {
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElse(null);
        if (data == null || data.cooldowns().isEmpty()) {
            return false;
        }
        data.decrementCooldowns(1);
        // The empty mutation only triggers a COOLDOWNS sync. It runs when f_19797_ is a multiple
        // of 20, or when the map is empty after decrementing, so clients see expiry right away.
        if ((player.f_19797_ % 20) == 0 || data.cooldowns().isEmpty()) {
            PlayerRpgSyncService.mutateAndSync(
                    player, current -> {}, EnumSet.of(PlayerRpgField.COOLDOWNS));
        }
        return true;
    }

    /**
     * Runs the behavior and turns its outcome into a result. An exception, a null result or an
     * incomplete result each refund refundableCosts and return EXECUTION_FAILED, and so does a
     * failed toggle enable. The cooldown is only written after all of these succeed.
     */
    private static ActivationResult executeNow(
            ServerPlayer player,
            PlayerCombatState combat,
            PlayerRpgData data,
            RpgAbilityDefinition definition,
            RpgAbilityBehavior behavior,
            RpgAbilityTarget target,
            long gameTick,
            boolean enableToggle,
            Map<ResourceLocation, Integer> refundableCosts) {
        // Makes sure no cast stays recorded while the behavior runs or after it finishes,
        // whichever caller reached this point.
        combat.cancelCast();
        final RpgAbilityBehavior.ExecutionResult result;
        try {
            result = Objects.requireNonNull(
                    behavior.executeChecked(new RpgAbilityBehavior.ExecutionContext(
                            player, definition, target, gameTick)),
                    "Ability behavior execution returned null");
        } catch (RuntimeException exception) {
            MarshalsCharge.LOGGER.error(
                    "RPG ability {} failed while executing for {}",
                    definition.id(),
                    player.m_6302_(),
                    exception);
            refundCosts(player, refundableCosts);
            return ActivationResult.rejected(
                    ActivationStatus.EXECUTION_FAILED, definition.id());
        }
        if (!result.completed()) {
            refundCosts(player, refundableCosts);
            return new ActivationResult(
                    ActivationStatus.EXECUTION_FAILED,
                    definition.id(),
                    null,
                    0,
                    0,
                    0,
                    result.reason());
        }
        // A toggle whose behavior completed but that cannot be enabled is treated as a failure and
        // refunded.
        if (enableToggle
                && !RpgAbilityRuntimeService.enableToggle(
                        player, definition, behavior, target, gameTick)) {
            refundCosts(player, refundableCosts);
            return ActivationResult.rejected(
                    ActivationStatus.EXECUTION_FAILED, definition.id());
        }
        // For example, base 100 ticks with a cooldown multiplier of 0.85 gives 85. A zero result
        // writes nothing and is reported as 0.
        int cooldown = effectiveCooldownTicks(
                definition.activation().cooldownTicks(), data);
        if (cooldown > 0) {
            // The cooldown is written under the shared key, and the ability's own entry is reset
            // to 0 when the keys differ, so the shared key alone decides the cooldown that
            // activate reads later.
            ResourceLocation cooldownKey = definition.activation().cooldownKey(definition.id());
            PlayerRpgSyncService.mutateAndSync(player, current -> {
                current.setCooldown(cooldownKey, cooldown);
                if (!cooldownKey.equals(definition.id())) {
                    current.setCooldown(definition.id(), 0);
                }
            }, EnumSet.of(PlayerRpgField.COOLDOWNS));
        }
        return new ActivationResult(
                ActivationStatus.ACTIVATED, definition.id(), null, 0, 0, cooldown, "");
    }

    /**
     * Adds each amount back onto the current resource value. An empty map, as tickCast passes,
     * does nothing. A failed refund is only logged, so those resources stay spent.
     */
    private static void refundCosts(
            ServerPlayer player, Map<ResourceLocation, Integer> refundableCosts) {
        if (refundableCosts.isEmpty()) {
            return;
        }
        boolean refunded = PlayerRpgSyncService.mutateAndSync(
                player,
                current -> refundableCosts.forEach((resourceId, amount) ->
                        current.setResourceAmount(resourceId,
                                current.resourceAmounts().getOrDefault(resourceId, 0) + amount)),
                EnumSet.of(PlayerRpgField.RESOURCE_AMOUNTS));
        if (!refunded) {
            MarshalsCharge.LOGGER.error(
                    "Could not refund rejected RPG ability costs for {}",
                    player.m_6302_());
        }
    }

    /**
     * Turns an exception or null from behavior.validate into a rejection with reason
     * "behavior_validation_failed", so a faulty behavior cannot abort activate or tickCast.
     */
    private static RpgAbilityBehavior.ActivationCheck validateBehavior(
            ServerPlayer player,
            RpgAbilityDefinition definition,
            RpgAbilityBehavior behavior,
            RpgAbilityTarget target) {
        try {
            return Objects.requireNonNull(
                    behavior.validate(player, definition, target),
                    "Ability behavior validation returned null");
        } catch (RuntimeException exception) {
            MarshalsCharge.LOGGER.error(
                    "RPG ability {} failed validation for {}",
                    definition.id(),
                    player.m_6302_(),
                    exception);
            return RpgAbilityBehavior.ActivationCheck.rejected(
                    "behavior_validation_failed");
        }
    }

    /**
     * A base of 0 or less means no cooldown. Otherwise the stat multiplier is applied, rounded up
     * and kept at least 1. For example, 10 * 0.25 = 2.5 becomes 3, and 10 * 0.01 becomes 1.
     */
    static int effectiveCooldownTicks(int baseTicks, PlayerRpgData data) {
        if (baseTicks <= 0) {
            return 0;
        }
        return Math.max(
                1,
                (int) Math.ceil(
                        baseTicks * PlayerRpgStatService.cooldownMultiplier(data)));
    }

    public enum ActivationStatus {
        ACTIVATED,
        DEACTIVATED,
        CAST_STARTED,
        PLAYER_UNAVAILABLE,
        CAPABILITY_UNAVAILABLE,
        PROGRESSION_SUSPENDED,
        NO_ACTIVE_CLASS,
        UNKNOWN_ABILITY,
        ABILITY_NOT_OWNED,
        ABILITY_LOCKED,
        NOT_ACTIVATABLE,
        BEHAVIOR_UNAVAILABLE,
        ALREADY_CASTING,
        EMPTY_SLOT,
        ON_COOLDOWN,
        INVALID_TARGET,
        INSUFFICIENT_RESOURCE,
        BEHAVIOR_REJECTED,
        EXECUTION_FAILED
    }

    public enum CancellationReason {
        INTERRUPTED,
        DEATH,
        LOGOUT,
        DIMENSION_CHANGE,
        CLASS_INVALIDATED
    }

    /**
     * resourceId, requiredAmount and availableAmount are only filled for INSUFFICIENT_RESOURCE.
     * cooldownRemainingTicks holds the remaining time for ON_COOLDOWN or the applied cooldown for
     * ACTIVATED. reason is used by INVALID_TARGET, BEHAVIOR_REJECTED and EXECUTION_FAILED.
     */
    public record ActivationResult(
            ActivationStatus status,
            ResourceLocation abilityId,
            ResourceLocation resourceId,
            int requiredAmount,
            int availableAmount,
            int cooldownRemainingTicks,
            String reason) {
        public ActivationResult {
            Objects.requireNonNull(status, "status");
            Objects.requireNonNull(abilityId, "abilityId");
            // A null reason becomes an empty string, so callers never need a null check.
            reason = reason == null ? "" : reason;
        }

        /**
         * DEACTIVATED is not counted as accepted, even though the toggle was switched off.
         */
        public boolean accepted() {
            return status == ActivationStatus.ACTIVATED
                    || status == ActivationStatus.CAST_STARTED;
        }

        private static ActivationResult rejected(
                ActivationStatus status, ResourceLocation abilityId) {
            return new ActivationResult(status, abilityId, null, 0, 0, 0, "");
        }
    }

    /**
     * Fixed id used in results when a slot yields no ability, as ActivationResult rejects a null
     * abilityId.
     */
    private static ResourceLocation unknownAbilityId() {
        return Objects.requireNonNull(
                ResourceLocation.m_214293_("marshals_charge", "unassigned_slot"));
    }
}
