/*
 * Translates Forge combat, targeting, spawn and conversion events into calls on
 * RpgMobScalingService. Attacks and target changes between an Enemy and a ServerPlayer register
 * the player as engaged, and damage a player deals to an Enemy is recorded. Entities joining a
 * level either inherit an owner's encounter or are reconciled. Fake players are skipped when they
 * are the attacker or the new target.
 */
package com.alrinia.marshalscharge.rpg.mob;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Thin Forge adapters for mob damage, targeting, spawning, and conversion. */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgMobScalingEvents {
    private RpgMobScalingEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(final LivingAttackEvent event) {
        // Covers both directions: a player hitting an Enemy and an Enemy hitting a player both
        // engage that pair, with the mob passed first.
        if (event.getEntity() instanceof Enemy && event.getSource().m_7639_() instanceof ServerPlayer attacker
                && !(attacker instanceof FakePlayer)) {
            RpgMobScalingService.engage(event.getEntity(), attacker);
        }
        if (event.getEntity() instanceof ServerPlayer victim && event.getSource().m_7639_() instanceof LivingEntity hostile
                && hostile instanceof Enemy) {
            RpgMobScalingService.engage(hostile, victim);
        }
    }

    /**
     * Lowest priority runs after other handlers have adjusted the amount, so the recorded damage
     * is the value left after those changes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(final LivingDamageEvent event) {
        if (event.getAmount() > 0.0F && event.getEntity() instanceof Enemy
                && event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            if (attacker instanceof FakePlayer) {
                return;
            }
            RpgMobScalingService.recordDamage(event.getEntity(), attacker, event.getAmount());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingTargetChange(final LivingChangeTargetEvent event) {
        if (event.getEntity() instanceof Enemy && event.getNewTarget() instanceof ServerPlayer target
                && !(target instanceof FakePlayer)) {
            RpgMobScalingService.engage(event.getEntity(), target);
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(final EntityJoinLevelEvent event) {
        // Returns before any service call for entities that are not a LivingEntity.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        // Owned entities inherit their owner's encounter before the generic reconciliation.
        if (living instanceof OwnableEntity ownable) {
            final LivingEntity owner = ownable.m_269323_();
            // When inheritance succeeds, the entity skips reconciliation; an absent owner, or an
            // encounter that could not be inherited, falls through to it.
            if (owner != null && RpgMobScalingService.inheritEncounterLevel(living, owner)) {
                return;
            }
        }
        RpgMobScalingService.reconcileLoadedEntity(living);
    }

    @SubscribeEvent
    public static void onLivingConversion(final LivingConversionEvent.Post event) {
        // The converted outcome takes its level from the entity it replaced; the boolean result is
        // not used here.
        RpgMobScalingService.inheritEncounterLevel(event.getOutcome(), event.getEntity());
    }
}
