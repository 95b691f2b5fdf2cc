/*
 * Handles an armed assault status that can only be set while stealth is active, and applies it to
 * the damage of a qualifying hit. arm, isArmed and clear read and change the player's combat-state
 * capability, and they synchronize only when something actually changed. The two package-private
 * event methods share the eligibleArmedAttacker gate. For targets in either immune tag,
 * amplifyImmuneTargetHit multiplies the hurt amount. For every other target, resolveSuccessfulHit
 * raises the damage amount. It then breaks stealth, which also clears the armed status, so each
 * arming covers at most one landed hit.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.status.RpgPlayerStatusSyncService;

import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class RoguePremeditatedAssaultService {
    /**
     * Entity types in this tag, or in the common bosses tag, are not raised to lethal damage. They
     * get the multiplied hurt amount instead.
     */
    public static final TagKey<EntityType<?>> INSTANT_KILL_IMMUNE =
            entityTypeTag("premeditated_assault_instant_kill_immune");
    /**
     * Entity types in this tag are never eligible targets. Armed hits on them have no effect here,
     * and the attack event breaks stealth for them.
     */
    public static final TagKey<EntityType<?>> INELIGIBLE =
            entityTypeTag("premeditated_assault_ineligible");

    private RoguePremeditatedAssaultService() {
    }

    /**
     * Returns false without changing anything in three cases: no combat state, stealth not active,
     * or already armed. A repeated arm therefore never syncs twice.
     */
    public static boolean arm(ServerPlayer player) {
        PlayerCombatState combat = combat(player);
        if (combat == null
                || !combat.isStatusActive(RpgAbilityBuiltins.STEALTH)
                || combat.isStatusActive(RpgAbilityBuiltins.PREMEDITATED_ASSAULT)) {
            return false;
        }
        combat.activateStatus(RpgAbilityBuiltins.PREMEDITATED_ASSAULT);
        RpgPlayerStatusSyncService.synchronize(player, combat);
        return true;
    }

    public static boolean isArmed(ServerPlayer player) {
        PlayerCombatState combat = combat(player);
        return combat != null && combat.isStatusActive(RpgAbilityBuiltins.PREMEDITATED_ASSAULT);
    }

    /**
     * Returns true only when the armed status was present and removed, which is also the only case
     * that triggers a sync.
     */
    public static boolean clear(ServerPlayer player) {
        PlayerCombatState combat = combat(player);
        if (combat != null && combat.clearStatus(RpgAbilityBuiltins.PREMEDITATED_ASSAULT)) {
            RpgPlayerStatusSyncService.synchronize(player, combat);
            return true;
        }
        return false;
    }

    /**
     * The target must implement Enemy and pass m_6084_. Its m_9236_ must be the same object as the
     * player's. Its type must not be in INELIGIBLE. An OwnableEntity with a non-null m_21805_ is
     * rejected, while an ownable with a null m_21805_ still qualifies.
     */
    static boolean isEligibleTarget(ServerPlayer player, LivingEntity target) {
        if (!(target instanceof Enemy) || !target.m_6084_() || target.m_9236_() != player.m_9236_()
                || target.m_6095_().m_204039_(INELIGIBLE)) {
            return false;
        }
        return !(target instanceof OwnableEntity ownable && ownable.m_21805_() != null);
    }

    /**
     * This runs on the hurt event, before the damage event. It only changes targets that are
     * immune to the lethal raise; all others are left for resolveSuccessfulHit.
     */
    static void amplifyImmuneTargetHit(LivingHurtEvent event) {
        ServerPlayer player = eligibleArmedAttacker(
                event.getSource().m_7639_(),
                event.getSource().m_7640_(),
                event.getSource().m_276093_(DamageTypes.f_268464_),
                event.getEntity(),
                event.getAmount());
        if (player == null || !isInstantKillImmune(event.getEntity())) {
            return;
        }
        event.setAmount(RoguePremeditatedAssaultPolicy.multipliedAmount(event.getAmount()));
    }

    /**
     * Stealth is broken for every gated hit, immune or not. That clears the armed status, so
     * isArmed fails for any later hit.
     */
    static void resolveSuccessfulHit(LivingDamageEvent event) {
        ServerPlayer player = eligibleArmedAttacker(
                event.getSource().m_7639_(),
                event.getSource().m_7640_(),
                event.getSource().m_276093_(DamageTypes.f_268464_),
                event.getEntity(),
                event.getAmount());
        if (player == null) {
            return;
        }
        // Targets that are not immune take at least their full health plus absorption.
        if (!isInstantKillImmune(event.getEntity())) {
            event.setAmount(Math.max(
                    event.getAmount(),
                    event.getEntity().m_21223_() + event.getEntity().m_6103_()));
        }
        RogueStealthService.breakStealth(player);
    }

    /**
     * Returns the attacking player only if every check passes, otherwise null. The owner must be
     * the very same object as the direct entity, so a hit whose direct entity differs from the
     * player is rejected. A zero, negative, NaN or infinite amount also fails. The item from
     * m_21205_ must be accepted by the Epic Fight adapter.
     */
    private static ServerPlayer eligibleArmedAttacker(
            Entity owner,
            Entity direct,
            boolean playerAttack,
            LivingEntity target,
            float amount) {
        if (!(owner instanceof ServerPlayer player)
                || direct != player
                || !playerAttack
                || amount <= 0.0F
                || !Float.isFinite(amount)
                || !isArmed(player)
                || !EpicFightCombatAdapter.supportsRogueAbility(player.m_21205_())
                || !isEligibleTarget(player, target)) {
            return null;
        }
        return player;
    }

    private static boolean isInstantKillImmune(LivingEntity target) {
        return target.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                || target.m_6095_().m_204039_(INSTANT_KILL_IMMUNE);
    }

    /**
     * Yields null when the capability is absent; every caller checks for null.
     */
    private static PlayerCombatState combat(ServerPlayer player) {
        return player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElse(null);
    }

    /**
     * Builds an entity-type tag key under the marshals_charge namespace. requireNonNull throws
     * during class initialisation if no location is produced.
     */
    private static TagKey<EntityType<?>> entityTypeTag(String path) {
        return TagKey.m_203882_(
                Registries.f_256939_,
                Objects.requireNonNull(ResourceLocation.m_214293_(
                        "marshals_charge",
                        path)));
    }
}
