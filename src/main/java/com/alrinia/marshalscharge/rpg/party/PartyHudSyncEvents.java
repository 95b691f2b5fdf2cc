/*
 * Connects the party HUD sync service to the server lifecycle. It ticks the service at the end of
 * each server tick, except on the game-test server. It ends the sync session of a player who logs
 * out, by UUID. It resets all service state when the server stops.
 */
package com.alrinia.marshalscharge.rpg.party;

import net.minecraft.gametest.framework.GameTestServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PartyHudSyncEvents {
    private PartyHudSyncEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so the sync sees the state after that tick's updates. Game-test
        // servers are skipped.
        if (event.phase == TickEvent.Phase.END
                && !(event.getServer() instanceof GameTestServer)) {
            PartyHudSyncService.tick(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PartyHudSyncService.endSession(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PartyHudSyncService.reset();
    }
}
