/*
 * On the client, a Forge event bus subscriber adds a StatPanelWidget to the survival and creative
 * inventory screens once each screen has finished initializing.
 */
package com.alrinia.marshalscharge.client.stat;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StatInventoryScreenEvents {

    private StatInventoryScreenEvents() {
    }

    @SubscribeEvent
    public static void onScreenInitialized(ScreenEvent.Init.Post event) {
        // Other screen types are left alone. Each Init.Post of these two screens adds a new widget
        // built around that screen.
        if (event.getScreen() instanceof InventoryScreen
                || event.getScreen() instanceof CreativeModeInventoryScreen) {
            event.addListener(new StatPanelWidget(event.getScreen()));
        }
    }
}
