/*
 * Listens on the client mod bus for Epic Fight's patched-renderer event and maps the Chandra
 * entity type to a ChandraEpicFightRenderer built with the event's context.
 */
package com.alrinia.marshalscharge.client;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.client.renderer.ChandraEpicFightRenderer;
import com.alrinia.marshalscharge.content.entity.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;

/**
 * Registers Chandra's Epic Fight patched renderer for the Chandra entity type.
 */
@Mod.EventBusSubscriber(modid = MarshalsCharge.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ChandraEpicFightClientEvents {
    private ChandraEpicFightClientEvents() {
    }

    @SubscribeEvent
    public static void registerPatchedRenderer(PatchedRenderersEvent.Add event) {
        // The lambda is a factory: Epic Fight passes it the entity type, and it captures the event
        // to read its context when it creates the renderer.
        event.addPatchedEntityRenderer(ModEntities.CHANDRA.get(), entityType -> new ChandraEpicFightRenderer(event.getContext(), entityType));
    }
}
