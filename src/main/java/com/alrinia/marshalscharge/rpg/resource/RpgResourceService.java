/*
 * Reads and changes the amount of the resource tied to a player's selected class. Each entry point
 * first uses resolve() to find the class's resource definition, then rejects players that fail
 * m_6084_. Most entry points also reject players with a conflicting legacy class. Gains go through
 * add(), which clamps the sum and writes it via PlayerRpgSyncService, syncing only
 * RESOURCE_AMOUNTS. Hit-based gains stamp the combat time in PlayerCombatState and are gated by
 * cooldown ticks stored there, while tickRecovery uses that combat time to leave combat and grant
 * interval regen.
 */
package com.alrinia.marshalscharge.rpg.resource;

import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityRuntimeService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgResourceDefinition;

import java.util.EnumSet;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RpgResourceService {
    private RpgResourceService() {}

    /**
     * Returns true only when a value was changed and synced. Decay runs first, and a tick that
     * decays returns early, so decay and regen never both apply on one tick.
     */
    public static boolean tickRecovery(ServerPlayer player) {
        if (!player.m_6084_()) {
            return false;
        }

        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElse(null);
        ResolvedResource resolved = resolve(data);
        if (combat == null || resolved == null) {
            return false;
        }

        final long now = player.m_284548_().m_46467_();
        if (tickDecay(player, resolved)) {
            return true;
        }

        final RpgResourceDefinition.RecoveryRules rules = resolved.definition().recovery();
        // The gap is floored at zero, so a last-combat tick later than now gives 0 rather than a
        // negative value.
        final long sinceCombat = Math.max(0L, now - combat.lastCombatActionTick());
        // Combat is left before the amount is computed, so the same tick already uses
        // out-of-combat rates. For example, with a delay of 100, a last action at 900 and now at
        // 1000, the gap is 100 ≥ 100 and the player leaves combat.
        if (combat.isInCombat() && sinceCombat >= rules.outOfCombatDelayTicks()) {
            combat.leaveCombat();
        }
        // While the BEACON_OF_LIGHT toggle is active, no natural regen happens, although decay
        // above has already had its chance and combat may have just been left.
        if (!naturalRecoveryAllowed(combat)) {
            return false;
        }

        final int amount = recoveryAmount(rules, combat.isInCombat(), sinceCombat, now);
        if (amount <= 0) {
            return false;
        }

        final int current = resolved.data().resourceAmounts().getOrDefault(resolved.definition().id(), 0);
        if (current >= resolved.definition().maximumAmount() || LegacyDacCompatibility.hasConflictingClass(player)) {
            return false;
        }
        return add(player, resolved, amount);
    }

    /**
     * Grants the configured amount only on ticks where gameTick is a multiple of the active
     * interval, and out of combat only once the delay has passed. Example: with an out-of-combat
     * interval of 20, amount 2 and delay 100, tick 1000 with 120 ticks since combat gives 2, while
     * tick 1005 gives 0. The amount > 0 test short-circuits first; otherwise a zero interval would
     * make the modulo throw.
     */
    static int recoveryAmount(
            RpgResourceDefinition.RecoveryRules rules,
            boolean inCombat,
            long ticksSinceCombat,
            long gameTick
    ) {
        final int interval = inCombat ? rules.inCombatIntervalTicks() : rules.outOfCombatIntervalTicks();
        final int amount = inCombat ? rules.inCombatAmount() : rules.outOfCombatAmount();
        return amount > 0
                && gameTick % interval == 0L
                && (inCombat || ticksSinceCombat >= rules.outOfCombatDelayTicks())
                ? amount
                : 0;
    }

    static boolean naturalRecoveryAllowed(PlayerCombatState combat) {
        return !RpgAbilityRuntimeService.isToggleActive(
                combat, RpgAbilityBuiltins.BEACON_OF_LIGHT);
    }

    /**
     * Players that fail m_6084_, have a conflicting class, or have no resolvable resource are
     * rejected before combat is marked. Otherwise combat is marked before the cooldown check, so
     * hits inside the cooldown still keep the player in combat. A negative last-gain tick means no
     * gain yet. With the last gain at 200 and a cooldown of 10, a hit at 205 is refused and a hit
     * at 210 grants hostileHitAmount.
     */
    public static boolean onCreditedHostileHit(ServerPlayer player) {
        if (!player.m_6084_() || LegacyDacCompatibility.hasConflictingClass(player)) {
            return false;
        }
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElse(null);
        ResolvedResource resolved = resolve(data);
        if (combat == null || resolved == null) {
            return false;
        }

        final long now = player.m_284548_().m_46467_();
        combat.markCombatAction(now);
        final RpgResourceDefinition.RecoveryRules rules = resolved.definition().recovery();
        if (combat.lastHostileResourceGainTick() >= 0L
                && now - combat.lastHostileResourceGainTick() < rules.hostileHitCooldownTicks()) {
            return false;
        }

        combat.markHostileResourceGain(now);
        return add(player, resolved, rules.hostileHitAmount());
    }

    /**
     * Same flow as the hostile-hit gain, but the caller supplies the amount and cooldown, and the
     * last-gain tick is tracked per channelId, so channels such as ROGUE_EVASION and
     * ROGUE_REAR_HIT never share a cooldown. A non-positive amount or cooldown is rejected before
     * any state changes.
     */
    public static boolean awardCombatGain(
            ServerPlayer player,
            ResourceLocation channelId,
            int amount,
            int cooldownTicks
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(channelId, "channelId");
        if (!player.m_6084_()
                || amount <= 0
                || cooldownTicks <= 0
                || LegacyDacCompatibility.hasConflictingClass(player)) {
            return false;
        }

        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElse(null);
        ResolvedResource resolved = resolve(data);
        if (combat == null || resolved == null) {
            return false;
        }

        final long now = player.m_284548_().m_46467_();
        combat.markCombatAction(now);
        final long lastGain = combat.lastResourceGainTick(channelId);
        if (lastGain >= 0L && now - lastGain < cooldownTicks) {
            return false;
        }

        combat.markResourceGain(channelId, now);
        return add(player, resolved, amount);
    }

    /**
     * Only refreshes the combat timestamp, with no class, resource or alive checks.
     */
    public static void markHostileCombat(ServerPlayer player) {
        player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .ifPresent(combat -> combat.markCombatAction(player.m_284548_().m_46467_()));
    }

    /**
     * Writes data directly rather than through PlayerRpgSyncService, with no clamp, and reports
     * whether the stored value changed. For example, with respawnAmount 0, a previous value of 35
     * returns true and a previous value of 0 returns false.
     */
    public static boolean applyRespawnAmount(PlayerRpgData data) {
        ResolvedResource resolved = resolve(data);
        if (resolved == null || resolved.definition().recovery().preserveOnRespawn()) {
            return false;
        }

        final int amount = resolved.definition().recovery().respawnAmount();
        final int previous = data.resourceAmounts().getOrDefault(resolved.definition().id(), 0);
        data.setResourceAmount(resolved.definition().id(), amount);
        return previous != amount;
    }

    /**
     * Adds only when the class's current resource matches expectedResourceId, so a caller cannot
     * credit a resource the player's class does not use.
     */
    public static boolean addSelectedResource(
            ServerPlayer player,
            ResourceLocation expectedResourceId,
            int amount
    ) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(expectedResourceId, "expectedResourceId");
        if (amount <= 0
                || !player.m_6084_()
                || LegacyDacCompatibility.hasConflictingClass(player)) {
            return false;
        }

        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        ResolvedResource resolved = resolve(data);
        return resolved != null
                && resolved.definition().id().equals(expectedResourceId)
                && add(player, resolved, amount);
    }

    /**
     * Decay timing uses the player's f_19797_ counter, while regen uses level time. With an
     * interval of 40 and an amount of 3, a value of 10 becomes 7 on ticks where f_19797_ is a
     * positive multiple of 40. A zero intervalTicks would make the modulo throw once f_19797_ is
     * positive.
     */
    private static boolean tickDecay(ServerPlayer player, ResolvedResource resolved) {
        final RpgResourceDefinition.DecayRules decay = resolved.definition().decay();
        if (!decay.enabled()
                || player.f_19797_ <= 0
                || player.f_19797_ % decay.intervalTicks() != 0
                || LegacyDacCompatibility.hasConflictingClass(player)) {
            return false;
        }

        final int previous = resolved.data().resourceAmounts().getOrDefault(resolved.definition().id(), 0);
        final int updated = resolved.definition().clamp(previous - decay.amount());
        if (updated == previous) {
            return false;
        }

        return PlayerRpgSyncService.mutateAndSync(
                player,
                data -> data.setResourceAmount(resolved.definition().id(), updated),
                EnumSet.of(PlayerRpgField.RESOURCE_AMOUNTS)
        );
    }

    /**
     * The single write path for gains. The new value is computed from the captured data before
     * mutateAndSync runs, and the lambda only stores it. If clamping returns the previous value,
     * nothing is written or synced.
     */
    private static boolean add(ServerPlayer player, ResolvedResource resolved, int amount) {
        if (amount <= 0) {
            return false;
        }

        final int previous = resolved.data().resourceAmounts().getOrDefault(resolved.definition().id(), 0);
        final int updated = resolved.definition().clamp(previous + amount);
        if (updated == previous) {
            return false;
        }

        return PlayerRpgSyncService.mutateAndSync(
                player,
                data -> data.setResourceAmount(resolved.definition().id(), updated),
                EnumSet.of(PlayerRpgField.RESOURCE_AMOUNTS)
        );
    }

    /**
     * Returns null when there is no data, no selected class, or when the class or resource id is
     * missing from the registry. Every caller treats null as no change.
     */
    private static ResolvedResource resolve(PlayerRpgData data) {
        if (data == null || !data.hasSelectedClass()) {
            return null;
        }

        RpgDefinitionRegistry registry = RpgDefinitionRegistry.instance();
        RpgClassDefinition classDefinition = registry.findClass(data.classId()).orElse(null);
        if (classDefinition == null) {
            return null;
        }

        RpgResourceDefinition resource = registry.findResource(classDefinition.resourceId()).orElse(null);
        return resource == null ? null : new ResolvedResource(data, resource);
    }

    /**
     * Pairs the player's data with the resolved definition so the helpers need not resolve again.
     */
    private record ResolvedResource(
            PlayerRpgData data,
            RpgResourceDefinition definition
    ) {
    }
}
