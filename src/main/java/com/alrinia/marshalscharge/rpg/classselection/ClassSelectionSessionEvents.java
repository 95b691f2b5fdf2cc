/*
 * Forge event hooks that discard class-selection tokens: one player's token when that player logs
 * out, and every token when the server stops, so no pending token outlives its player or server.
 */
package com.alrinia.marshalscharge.rpg.classselection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClassSelectionSessionEvents {
    private ClassSelectionSessionEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only a ServerPlayer can hold a token, so any other entity in the event is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            ClassSelectionSessionService.clear(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ClassSelectionSessionService.clearAll();
    }
}
