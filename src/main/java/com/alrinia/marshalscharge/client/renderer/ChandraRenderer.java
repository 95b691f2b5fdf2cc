/*
 * Plain humanoid mob renderer for Chandra with a fixed texture and a 0.5 shadow radius. It adds
 * the standard armor layer, given two baked models for the inner and outer armor shells, so worn
 * armor draws over the vanilla model.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.ChandraModel;
import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Vanilla humanoid renderer for Chandra, using {@link ChandraModel} with a standard armor layer.
 */
public final class ChandraRenderer extends HumanoidMobRenderer<ChandraEntity, ChandraModel> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("marshals_charge", "textures/entity/chandra.png");

    public ChandraRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ChandraModel(ctx.m_174023_(ModelLayers.f_171166_)), 0.5f);
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171165_)),
                ctx.m_266367_()));
    }

    @Override
    public ResourceLocation m_5478_(ChandraEntity entity) {
        // The same texture is used for every Chandra, whatever the entity's state.
        return TEXTURE;
    }
}
