/*
 * Draws a halberd item on the Thargus entity's back while Epic Fight renders it, following
 * armature joint 8. The layer flips that joint's X and Y axes and applies the result to the pose
 * stack. It then adds an offset, a roll about Z and a uniform scale before drawing the item with
 * the FIXED display context. If the pose array is too short for the chest joint, nothing is drawn.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.ThargusModel;
import com.alrinia.marshalscharge.compat.epicfight.ThargusEpicFightPatch;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.renderer.patched.layer.UniqueLayer;

final class ThargusBackHalberdLayer extends UniqueLayer<ThargusEntity, ThargusEpicFightPatch, ThargusModel> {
	/**
	 * Index into the poses array. With 8 or fewer joint matrices the layer returns early.
	 */
	static final int CHEST_JOINT = 8;
	/**
	 * Roll about Z, applied after the offset. At 0 degrees it leaves the item's orientation
	 * unchanged.
	 */
	static final float BACK_ROLL_DEGREES = 0.0F;
	static final float BACK_SCALE = 1.75F;
	/**
	 * This offset and BACK_DEPTH apply in the flipped chest frame, so their signs are relative to
	 * the flipped X and Y axes.
	 */
	static final double BACK_VERTICAL_OFFSET = -0.35D;
	static final double BACK_DEPTH = 0.2D;

	/**
	 * One stack is created per layer instance and reused every frame.
	 */
	private final ItemStack halberd = new ItemStack(ModItems.MARSHAL_NETHERITE_HALBERD.get());

	@Override
	protected void renderLayer(ThargusEpicFightPatch patch, ThargusEntity entity, PoseStack poseStack,
		MultiBufferSource bufferSource, int packedLight, OpenMatrix4f[] poses,
		float bob, float netYaw, float pitch, float partialTicks) {
		if (poses.length <= CHEST_JOINT) {
			return;
		}
		// Flip the chest joint's X and Y axes before attaching the item to it.
		OpenMatrix4f chestTransform = new OpenMatrix4f();
		chestTransform.scale(new Vec3f(-1.0F, -1.0F, 1.0F)).mulFront(poses[CHEST_JOINT]);
		// The push and pop pair keeps the joint transform, offset and scale out of whatever draws
		// after this layer.
		poseStack.m_85836_();
		MathUtils.mulStack(poseStack, chestTransform);
		poseStack.m_85837_(0.0D, BACK_VERTICAL_OFFSET, BACK_DEPTH);
		poseStack.m_252781_(Axis.f_252403_.m_252977_(BACK_ROLL_DEGREES));
		poseStack.m_85841_(BACK_SCALE, BACK_SCALE, BACK_SCALE);
		// The entity's id is passed as the last argument and its level as the world argument.
		Minecraft.m_91087_().m_91291_().m_269491_(
			entity, this.halberd, ItemDisplayContext.FIXED, false,
			poseStack, bufferSource, entity.m_9236_(), packedLight,
			OverlayTexture.f_118083_, entity.m_19879_());
		poseStack.m_85849_();
	}
}
