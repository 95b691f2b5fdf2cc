/*
 * Listens on the client mod bus for Epic Fight's patched-renderer event and maps the Thargus
 * entity type to a ThargusEpicFightRenderer built with the event's context.
 */
package com.alrinia.marshalscharge.client;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.client.renderer.ThargusEpicFightRenderer;
import com.alrinia.marshalscharge.content.entity.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;

/**
 * Registers Thargus's Epic Fight patched renderer for the Thargus entity type.
 */
@Mod.EventBusSubscriber(modid = MarshalsCharge.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ThargusEpicFightClientEvents {
    private ThargusEpicFightClientEvents() {}

    @SubscribeEvent
    public static void registerPatchedRenderer(PatchedRenderersEvent.Add event) {
        // The lambda is a factory: Epic Fight passes it the entity type, and it captures the event
        // to read its context when it creates the renderer.
        event.addPatchedEntityRenderer(ModEntities.THARGUS.get(), entityType -> new ThargusEpicFightRenderer(event.getContext(), entityType));
    }
}
