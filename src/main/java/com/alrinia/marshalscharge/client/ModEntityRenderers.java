/*
 * Registers client rendering for the mod's entities on the mod bus. One handler maps each of five
 * entity types to a renderer constructor. The other registers model layer definitions, pairing
 * each model class's LAYER_LOCATION with that class's createBodyLayer factory. Chandra, Thargus
 * and Dordrict also get Epic Fight patched renderers, but those are registered in their own event
 * classes, separately from these.
 */
package com.alrinia.marshalscharge.client;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictBaseModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictBootsModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictLeggingsModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictTorsoModel;
import com.alrinia.marshalscharge.client.model.thargus.ThargusHoodModel;
import com.alrinia.marshalscharge.client.renderer.ChandraRenderer;
import com.alrinia.marshalscharge.client.renderer.DordrictRenderer;
import com.alrinia.marshalscharge.client.renderer.GrowthMoteRenderer;
import com.alrinia.marshalscharge.client.renderer.RenwaldRenderer;
import com.alrinia.marshalscharge.client.renderer.ThargusRenderer;
import com.alrinia.marshalscharge.content.entity.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = MarshalsCharge.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModEntityRenderers {
    private ModEntityRenderers() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Constructor references act as renderer factories, so Forge calls them with its renderer
        // context when it builds renderers, not at registration time.
        event.registerEntityRenderer(ModEntities.THARGUS.get(), ThargusRenderer::new);
        event.registerEntityRenderer(ModEntities.CHANDRA.get(), ChandraRenderer::new);
        event.registerEntityRenderer(ModEntities.RENWALD.get(), RenwaldRenderer::new);
        event.registerEntityRenderer(ModEntities.DORDRICT.get(), DordrictRenderer::new);
        event.registerEntityRenderer(ModEntities.GROWTH_MOTE.get(), GrowthMoteRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Dordrict has four layers (base, torso, leggings, boots) and Thargus has one hood layer.
        // A model location not listed here gets no definition from this handler.
        event.registerLayerDefinition(DordrictBaseModel.LAYER_LOCATION, DordrictBaseModel::createBodyLayer);
        event.registerLayerDefinition(DordrictTorsoModel.LAYER_LOCATION, DordrictTorsoModel::createBodyLayer);
        event.registerLayerDefinition(DordrictLeggingsModel.LAYER_LOCATION, DordrictLeggingsModel::createBodyLayer);
        event.registerLayerDefinition(DordrictBootsModel.LAYER_LOCATION, DordrictBootsModel::createBodyLayer);
        event.registerLayerDefinition(ThargusHoodModel.LAYER_LOCATION, ThargusHoodModel::createBodyLayer);
    }
}
