/*
 * Routes Forge game events into RenwaldCompanionService so that companion state follows the server
 * lifecycle and player movement. On a server that is not a game-test server, the end of each tick
 * drives the service's tick, and server shutdown clears its transient state. Items a player tosses
 * or drops on death are passed to excludePlayerDrop. Login, respawn and dimension change each call
 * rejoinOwner. A Renwald entity joining a level is cancelled when the service reports it as a
 * stale leased copy.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;

import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RenwaldCompanionEvents {
    private RenwaldCompanionEvents() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so the service ticks once per server tick after the world
        // update, and GameTestServer instances are skipped entirely.
        if (event.phase == TickEvent.Phase.END && !(event.getServer() instanceof GameTestServer)) {
            RenwaldCompanionService.tick(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        RenwaldCompanionService.clearTransientState();
    }

    @SubscribeEvent
    public static void onManualPlayerDrop(ItemTossEvent event) {
        RenwaldCompanionService.excludePlayerDrop(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerDeathDrops(LivingDropsEvent event) {
        // Only player deaths count here, so mob drops never reach the service, and each dropped
        // item entity is handed over one at a time.
        if (event.getEntity() instanceof Player) {
            event.getDrops().forEach(RenwaldCompanionService::excludePlayerDrop);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RenwaldCompanionService.rejoinOwner(player);
        }
    }

    /**
     * LOWEST priority makes this handler run after other respawn listeners, so rejoinOwner sees
     * the player as those listeners left it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RenwaldCompanionService.rejoinOwner(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RenwaldCompanionService.rejoinOwner(player);
        }
    }

    @SubscribeEvent
    public static void onRenwaldLoad(EntityJoinLevelEvent event) {
        // Cancelling this event keeps the entity out of the level, and it applies to entities
        // loaded from saved chunks as well as fresh spawns.
        if (event.getEntity() instanceof RenwaldEntity renwald && RenwaldCompanionService.isStaleLeasedCopy(renwald)) {
            event.setCanceled(true);
        }
    }
}
