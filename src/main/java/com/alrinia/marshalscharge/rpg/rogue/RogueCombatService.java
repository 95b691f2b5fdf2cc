/*
 * Decides Rogue evasion and awards Resolve through RpgResourceService for evasions and for melee
 * hits from behind. tryEvade takes its percent from RogueArmorSetService, needs damage owned by a
 * living creature that RpgAbilityTargetingService judges hostile, and then rolls through
 * RogueCombatPolicy. onSuccessfulRearHit and onConfirmedBackstabRearHit share the isActiveRogue
 * and weapon checks, and both award on the rear-hit channel. No state is kept here; the cooldown
 * is passed to each award call.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTargetingService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.resource.RpgResourceGainChannels;
import com.alrinia.marshalscharge.rpg.resource.RpgResourceService;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Applies Rogue-only evasion and rear-hit resource effects after hostile targeting is proven.
 */
public final class RogueCombatService {
    /**
     * Resolve gained when a hostile evasion succeeds.
     */
    public static final int EVASION_RESOLVE_GAIN = 10;
    /**
     * Resolve gained on a player-authored rear hit.
     */
    public static final int REAR_HIT_RESOLVE_GAIN = 5;
    /**
     * Cooldown between combat Resolve gains, in ticks.
     */
    public static final int COMBAT_GAIN_COOLDOWN_TICKS = 20;
    /**
     * Compared against the m_20280_ result as 4.5 × 4.5 = 20.25.
     */
    static final double MAX_REAR_HIT_RANGE = 4.5;

    /**
     * Same id as the one RogueArmorSetService checks, so the two Rogue gates agree.
     */
    private static final ResourceLocation ROGUE_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "rogue"));

    private RogueCombatService() {
    }

    /**
     * Applies the Rogue matrix, hostility predicate, chance, and Resolve award as one event decision.
     *
     * @param player authoritative defender
     * @param source damage being applied to the defender
     * @return whether the attack should be canceled
     */
    public static boolean tryEvade(ServerPlayer player, DamageSource source) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(source, "source");
        // Only a committed Rogue can roll; all other authority states leave vanilla combat untouched.
        int evasionPercent = RogueArmorSetService.authoritativeEvasionPercent(player);
        // A Rogue without a full set still rolls at the base 50; only a non-Rogue gets 0 and skips
        // the roll.
        if (evasionPercent <= 0 || !isHostileMobDamage(player, source)) {
            return false;
        }
        // The roll comes from the player's own random source; out-of-range values are rejected by
        // the policy rather than here.
        if (!RogueCombatPolicy.passesEvasionRoll(player.m_217043_().m_188501_(), evasionPercent)) {
            return false;
        }
        // The award's result is ignored, so the hit is still evaded when no Resolve is granted.
        RpgResourceService.awardCombatGain(
                player,
                RpgResourceGainChannels.ROGUE_EVASION,
                EVASION_RESOLVE_GAIN,
                COMBAT_GAIN_COOLDOWN_TICKS);
        return true;
    }

    /**
     * Awards Resolve only for a direct player melee hit from behind a hostile target in range.
     */
    public static boolean onSuccessfulRearHit(ServerPlayer player, LivingEntity target, DamageSource source) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(source, "source");
        // Both source entity accessors must be the player itself, and the damage type must be
        // f_268464_. The cheap identity and level checks run before the weapon and angle tests.
        if (!isActiveRogue(player)
                || !RpgAbilityTargetingService.isHostileCreature(player, target)
                || source.m_7639_() != player
                || source.m_7640_() != player
                || !source.m_276093_(DamageTypes.f_268464_)
                || player.m_9236_() != target.m_9236_()
                || player.m_20280_(target) > MAX_REAR_HIT_RANGE * MAX_REAR_HIT_RANGE
                || !hasEligibleMeleeWeapon(player)
                || !isBehindTarget(player, target)) {
            return false;
        }
        // Returns whatever awardCombatGain reports, so a true result means Resolve was granted,
        // not merely that the hit qualified.
        return RpgResourceService.awardCombatGain(
                player,
                RpgResourceGainChannels.ROGUE_REAR_HIT,
                REAR_HIT_RESOLVE_GAIN,
                COMBAT_GAIN_COOLDOWN_TICKS);
    }

    /**
     * Duplicates the normal rear-hit Resolve eligibility for an independently confirmed Backstab.
     */
    static boolean onConfirmedBackstabRearHit(ServerPlayer player) {
        // Skips the hostility, source, range and arc checks, relying on the Backstab confirmation,
        // but shares the rear-hit channel and cooldown with onSuccessfulRearHit.
        if (!isActiveRogue(player) || !hasEligibleMeleeWeapon(player)) {
            return false;
        }
        return RpgResourceService.awardCombatGain(
                player,
                RpgResourceGainChannels.ROGUE_REAR_HIT,
                REAR_HIT_RESOLVE_GAIN,
                COMBAT_GAIN_COOLDOWN_TICKS);
    }

    static boolean isHostileMobDamage(ServerPlayer player, DamageSource source) {
        Entity owner = source.m_7639_();
        // A null owner fails the instanceof, so ownerless damage is never evadable.
        return owner instanceof LivingEntity living && RpgAbilityTargetingService.isHostileCreature(player, living);
    }

    static boolean isBehindTarget(ServerPlayer player, LivingEntity target) {
        // Built from f_20883_ with a pitch of 0, so only the flat x and z parts matter.
        Vec3 look = Vec3.m_82498_(0.0f, target.f_20883_);
        // Points from the target to the player, matching the offset the policy expects.
        Vec3 offset = player.m_20182_().m_82546_(target.m_20182_());
        return RogueCombatPolicy.isInsideRearArc(look.f_82479_, look.f_82481_, offset.f_82479_, offset.f_82481_);
    }

    private static boolean hasEligibleMeleeWeapon(ServerPlayer player) {
        ItemStack mainHand = player.m_21205_();
        // A tagged Rogue weapon in the main hand is enough on its own. Otherwise both hands must
        // hold Rogue daggers, and each must match its declared family.
        if (mainHand.m_204117_(EpicFightCombatAdapter.ROGUE_WEAPONS)
                && EpicFightCombatAdapter.matchesDeclaredFamily(mainHand)) {
            return true;
        }
        ItemStack offHand = player.m_21206_();
        return mainHand.m_204117_(EpicFightCombatAdapter.ROGUE_DAGGERS)
                && offHand.m_204117_(EpicFightCombatAdapter.ROGUE_DAGGERS)
                && EpicFightCombatAdapter.matchesDeclaredFamily(mainHand)
                && EpicFightCombatAdapter.matchesDeclaredFamily(offHand);
    }

    private static boolean isActiveRogue(ServerPlayer player) {
        // Same gate as authoritativeEvasionPercent, but answered as a boolean instead of a
        // percent.
        if (!player.m_6084_() || LegacyDacCompatibility.hasConflictingClass(player)
                || RpgDefinitionRegistry.instance().findClass(ROGUE_ID).isEmpty()) {
            return false;
        }
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        return data != null && ROGUE_ID.equals(data.classId());
    }
}
