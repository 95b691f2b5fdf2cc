/*
 * Forge game-bus hooks that keep the request rate limiter's static counters from outliving a
 * connection or the server: a logout drops that player's counters, and a server stop clears every
 * counter.
 */
package com.alrinia.marshalscharge.network.security;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerRequestRateLimitEvents {

    private ServerRequestRateLimitEvents() {
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only ServerPlayer entities are keyed in the limiter, so other entity types are skipped.
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerRequestRateLimiter.clear(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ServerRequestRateLimiter.resetAll();
    }
}
