/*
 * Standard renderer for the Thargus entity. It uses a ThargusModel over a humanoid model layer,
 * adds an armor layer built from two further humanoid models, and scales the whole entity
 * uniformly before drawing with a fixed texture. MODEL_SCALE is shared with
 * ThargusEpicFightRenderer so both render paths agree on size.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.ThargusModel;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

public final class ThargusRenderer extends HumanoidMobRenderer<ThargusEntity, ThargusModel> {
	/**
	 * At this scale a model 1.8 units tall is drawn about 1.5 units tall.
	 */
	static final float MODEL_SCALE = 0.8333334F;
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("marshals_charge", "textures/entity/thargus.png");

	public ThargusRenderer(EntityRendererProvider.Context context) {
		super(context, new ThargusModel(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
		this.m_115326_(new HumanoidArmorLayer(
			this,
			new HumanoidModel(context.m_174023_(ModelLayers.f_171164_)),
			new HumanoidModel(context.m_174023_(ModelLayers.f_171165_)),
			context.m_266367_()));
	}

	/**
	 * Runs before the model is drawn, so the scale applies to the model and to every layer, armor
	 * included.
	 */
	@Override
	protected void m_7546_(ThargusEntity entity, PoseStack poseStack, float partialTick) {
		// Shrink the whole entity uniformly.
		poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
	}

	@Override
	public ResourceLocation m_5478_(ThargusEntity entity) {
		return TEXTURE;
	}
}
