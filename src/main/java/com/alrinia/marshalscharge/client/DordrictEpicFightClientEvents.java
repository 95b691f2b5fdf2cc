/*
 * Listens on the client mod bus for Epic Fight's patched-renderer event and maps the Dordrict
 * entity type to a DordrictEpicFightRenderer built with the event's context.
 */
package com.alrinia.marshalscharge.client;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.client.renderer.DordrictEpicFightRenderer;
import com.alrinia.marshalscharge.content.entity.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;

/**
 * Registers Dordrict's Epic Fight patched renderer for the Dordrict entity type.
 */
@Mod.EventBusSubscriber(modid = MarshalsCharge.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DordrictEpicFightClientEvents {
    private DordrictEpicFightClientEvents() {
    }

    @SubscribeEvent
    public static void registerPatchedRenderer(PatchedRenderersEvent.Add event) {
        // The lambda is a factory: Epic Fight passes it the entity type, and it captures the event
        // to read the renderer context when it builds the renderer.
        event.addPatchedEntityRenderer(ModEntities.DORDRICT.get(), entityType -> new DordrictEpicFightRenderer(event.getContext(), entityType));
    }
}
