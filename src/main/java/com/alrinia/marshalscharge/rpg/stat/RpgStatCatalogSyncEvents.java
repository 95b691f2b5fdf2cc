package com.alrinia.marshalscharge.rpg.stat;

import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectedEvent;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Delivers stat definitions and class starting stats to a player after they select a class.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgStatCatalogSyncEvents {
    private RpgStatCatalogSyncEvents() {
    }

    @SubscribeEvent
    public static void onClassSelected(RpgClassSelectedEvent event) {
        // Sent on selection so the client gets the new class name and starting stats.
        RpgStatCatalogSyncService.send(event.player());
    }
}
