/*
 * Subscribes to Forge's AddReloadListenerEvent and adds a new instance of each of the eight RPG
 * data-pack reload listeners every time the event fires.
 */
package com.alrinia.marshalscharge.rpg.definition;

import com.alrinia.marshalscharge.rpg.mob.RpgMobScalingProfileReloadListener;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the RPG datapack reload listeners on the Forge event bus.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgDefinitionEvents {
    /**
     * The class is used only through its static handler.
     */
    private RpgDefinitionEvents() {}

    /**
     * Listeners are added in this order, and each event gets new listener objects.
     */
    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new RpgClassReloadListener());
        event.addListener(new RpgResourceReloadListener());
        event.addListener(new RpgStatReloadListener());
        event.addListener(new RpgAbilityReloadListener());
        event.addListener(new RpgQuestReloadListener());
        event.addListener(new RpgLevelCurveReloadListener());
        event.addListener(new RpgCollectionProfileReloadListener());
        event.addListener(new RpgMobScalingProfileReloadListener());
    }
}
