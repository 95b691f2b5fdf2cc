/*
 * Routes Forge game events to the static ability services. Each end of a player tick advances
 * casting, cooldowns, runtimes, Desperate Fury and Challenge, in that order. Living-entity ticks
 * drive the auras, and for mobs also stuns and Challenge. Join, leave, death, logout, dimension
 * change and server shutdown keep each service's per-entity state in step with what is loaded.
 * Tracking events send or clear the visual and status snapshots for each observer-and-subject pair
 * of players.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.status.RpgPlayerStatusSyncService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runtime wiring for ability services.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgAbilityEvents {
    private RpgAbilityEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase counts, so these updates run once per tick and not twice. Non-server
        // player objects are ignored.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        RpgAbilityService.tickCast(player);
        RpgAbilityService.tickOnlineCooldowns(player);
        RpgAbilityRuntimeService.tick(player);
        DesperateFuryService.auraBoostLevels(player, player.m_284548_().m_46467_());
        ChallengeService.tickPlayer(player);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        TimedAttributeAuraService.tick(event.getEntity());
        DamageResistanceAuraService.tick(event.getEntity());
        // Only Mob instances get stun and Challenge ticks; other living entities, players
        // included, get just the two aura ticks.
        if (event.getEntity() instanceof Mob mob) {
            CrowdControlStunService.tick(mob);
            ChallengeService.tickMob(mob);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!event.getEntity().m_9236_().m_5776_()) {
            DamageResistanceAuraService.apply(event);
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Cancelling the attack event stops the hit before any damage is worked out. This only
        // happens when Desperate Fury grants immunity at the current game time, and the damage
        // source is not in the tag tested here.
        if (event.getEntity() instanceof ServerPlayer player
                && !event.getSource().m_269533_(DamageTypeTags.f_268738_)
                && DesperateFuryService.hasDamageImmunity(player, player.m_284548_().m_46467_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(net.minecraftforge.event.entity.EntityJoinLevelEvent event) {
        // Pairs with onEntityUnloaded in onEntityLeave, so stun tracking follows the mob in and
        // out of the loaded world.
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof Mob mob) {
            CrowdControlStunService.onEntityLoaded(mob);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(net.minecraftforge.event.entity.EntityLeaveLevelEvent event) {
        // Aura state is dropped for every living entity that leaves; stun and Challenge state only
        // for mobs.
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof LivingEntity living) {
            TimedAttributeAuraService.onEntityUnloaded(living);
            DamageResistanceAuraService.onEntityUnloaded(living);
            if (living instanceof Mob mob) {
                CrowdControlStunService.onEntityUnloaded(mob);
                ChallengeService.onMobUnavailable(mob);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Runs after the server has stopped, so it takes no server. Beacon of Light is cleared in
        // onServerStopping instead, because clearAll needs the server object.
        CrowdControlStunService.resetTracking();
        TimedAttributeAuraService.resetTracking();
        DamageResistanceAuraService.resetTracking();
        ChallengeService.resetTracking();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        BeaconOfLightService.clearAll(event.getServer());
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Dimension change, logout and death run the same five cleanup steps, with only the
        // cancellation reason differing. A new per-player service needs adding to all three
        // blocks. Runtime teardown comes before the cast is cancelled.
        if (event.getEntity() instanceof ServerPlayer player) {
            RpgAbilityRuntimeService.teardownAll(player);
            RpgAbilityService.cancelCast(
                    player,
                    RpgAbilityService.CancellationReason.DIMENSION_CHANGE
            );
            DesperateFuryService.clear(player);
            ChallengeService.clear(player);
            com.alrinia.marshalscharge.rpg.rogue.RoguePremeditatedAssaultService.clear(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RpgAbilityRuntimeService.teardownAll(player);
            RpgAbilityService.cancelCast(
                    player,
                    RpgAbilityService.CancellationReason.LOGOUT
            );
            DesperateFuryService.clear(player);
            ChallengeService.clear(player);
            com.alrinia.marshalscharge.rpg.rogue.RoguePremeditatedAssaultService.clear(player);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only a player watching another player gets snapshots. Both the visual and status
        // snapshots are sent when tracking starts and cleared in onStopTracking.
        if (event.getEntity() instanceof ServerPlayer observer
                && event.getTarget() instanceof ServerPlayer subject) {
            RpgAbilityVisualSyncService.sendSnapshot(observer, subject);
            RpgPlayerStatusSyncService.sendSnapshot(observer, subject);
        }
    }

    @SubscribeEvent
    public static void onStopTracking(PlayerEvent.StopTracking event) {
        if (event.getEntity() instanceof ServerPlayer observer
                && event.getTarget() instanceof ServerPlayer subject) {
            RpgAbilityVisualSyncService.clearSnapshot(observer, subject);
            RpgPlayerStatusSyncService.clearSnapshot(observer, subject);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RpgAbilityRuntimeService.teardownAll(player);
            RpgAbilityService.cancelCast(
                    player,
                    RpgAbilityService.CancellationReason.DEATH
            );
            DesperateFuryService.clear(player);
            ChallengeService.clear(player);
            com.alrinia.marshalscharge.rpg.rogue.RoguePremeditatedAssaultService.clear(player);
        } else if (event.getEntity() instanceof Mob mob) {
            ChallengeService.onMobUnavailable(mob);
        }
    }
}
