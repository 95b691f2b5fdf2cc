/*
 * Forge event handlers that keep stat-derived attribute modifiers current on the server and drive
 * periodic regeneration. The login, respawn, dimension-change and datapack-sync handlers all
 * delegate to PlayerRpgStatService.applyAttributeModifiers, which clears and rebuilds the
 * modifiers. The tick handler reads healthRegenerationPerSecond. The player handlers act only on
 * ServerPlayer instances, so client-side events are ignored.
 */
package com.alrinia.marshalscharge.rpg.stat;

import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reapplies stat attribute modifiers on login, respawn, dimension change and datapack sync, and
 * applies stat-based health regeneration once per second.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerRpgStatEvents {
    private PlayerRpgStatEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerRpgStatService.applyAttributeModifiers(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerRpgStatService.applyAttributeModifiers(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerRpgStatService.applyAttributeModifiers(player);
        }
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A non-null player means the sync targets one joining player. Otherwise the sync goes to
        // everyone, as after a reload, and every listed player is rebuilt from the newly loaded
        // definitions.
        if (event.getPlayer() != null) {
            PlayerRpgStatService.applyAttributeModifiers(event.getPlayer());
        } else {
            event.getPlayers().forEach(PlayerRpgStatService::applyAttributeModifiers);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase, so each tick is handled once. It acts only for a
        // ServerPlayer, only when f_19797_ is a multiple of 20, and skips when m_6084_ is false or
        // m_21223_ is at least m_21233_.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0
                || !player.m_6084_()
                || player.m_21223_() >= player.m_21233_()) {
            return;
        }

        player.getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(data -> {
            // The value is the sum of every HEALTH_REGENERATION effect across allocated stats. A
            // total of zero or less passes nothing, and a positive total is narrowed to float for
            // m_5634_.
            double regeneration = PlayerRpgStatService.healthRegenerationPerSecond(data);
            if (regeneration > 0.0) {
                player.m_5634_((float) regeneration);
            }
        });
    }
}
