/*
 * Epic Fight renderer for the Thargus entity, built on the biped mesh. It swaps the humanoid armor
 * layer for a skinned layer built from a hood mesh and the marshal chestplate, leggings and boots
 * meshes. It also adds a custom layer that draws a halberd on the back. Its pose transform adds
 * the same uniform scale as ThargusRenderer, so both render paths show the entity at the same
 * size.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.MarshalBootsModel;
import com.alrinia.marshalscharge.client.model.MarshalChestplateModel;
import com.alrinia.marshalscharge.client.model.MarshalLeggingsModel;
import com.alrinia.marshalscharge.client.model.ThargusModel;
import com.alrinia.marshalscharge.client.model.thargus.ThargusEpicFightMeshes;
import com.alrinia.marshalscharge.client.model.thargus.ThargusHoodModel;
import com.alrinia.marshalscharge.compat.epicfight.ThargusEpicFightPatch;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorItem;

import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

public final class ThargusEpicFightRenderer extends PHumanoidRenderer<ThargusEntity, ThargusEpicFightPatch, ThargusModel,
		ThargusRenderer, HumanoidMesh> {
	public ThargusEpicFightRenderer(EntityRendererProvider.Context context, EntityType<?> entityType) {
		super(Meshes.BIPED, context, entityType);
		// Keyed by HumanoidArmorLayer, the layer type that ThargusRenderer adds. The four meshes
		// are built from model layers baked through the context. Order: hood, chestplate,
		// leggings, boots.
		this.addPatchedLayerAlways(HumanoidArmorLayer.class, new ThargusSkinnedUniformLayer(
			ThargusEpicFightMeshes.hood(context.m_174023_(ThargusHoodModel.LAYER_LOCATION)),
			ThargusEpicFightMeshes.armor(ArmorItem.Type.CHESTPLATE,
				context.m_174023_(MarshalChestplateModel.LAYER_LOCATION)),
			ThargusEpicFightMeshes.armor(ArmorItem.Type.LEGGINGS,
				context.m_174023_(MarshalLeggingsModel.LAYER_LOCATION)),
			ThargusEpicFightMeshes.armor(ArmorItem.Type.BOOTS,
				context.m_174023_(MarshalBootsModel.LAYER_LOCATION))));
		// Uses addCustomLayer rather than a patched-layer mapping because the halberd layer has no
		// vanilla layer to replace.
		this.addCustomLayer(new ThargusBackHalberdLayer());
	}

	@Override
	public void mulPoseStack(PoseStack poseStack, Armature armature, ThargusEntity entity,
		ThargusEpicFightPatch patch, float partialTicks) {
		// The base transform must run first, so the scale applies on top of the armature's
		// positioning rather than before it.
		super.mulPoseStack(poseStack, armature, entity, patch, partialTicks);
		// Match the scale used by the vanilla Thargus renderer.
		poseStack.m_85841_(ThargusRenderer.MODEL_SCALE, ThargusRenderer.MODEL_SCALE, ThargusRenderer.MODEL_SCALE);
	}
}
