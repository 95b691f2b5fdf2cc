/*
 * Draws the Renwald entity with a RenwaldMesh that is loaded once, when the renderer is built.
 * Each frame it turns the stack by the interpolated yaw and samples an animation pose. The time
 * input is the entity's tick count plus partialTick, and the other two inputs come from the
 * entity's f_267362_ state. The mesh is then drawn into the buffer for the texture's render type.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class RenwaldRenderer extends EntityRenderer<RenwaldEntity> {
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("marshals_charge", "textures/entity/renwald.png");

	private final RenwaldMesh mesh;

	public RenwaldRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.45F;
		// Loading happens here, so a missing or incompatible mesh resource throws out of the
		// constructor.
		this.mesh = RenwaldMesh.load(Minecraft.m_91087_().m_91098_());
	}

	@Override
	public void m_7392_(RenwaldEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		poseStack.m_85836_();
		// Blends the previous and current yaw by partialTick. Turning by 180 - yaw means a yaw of
		// 0 gives a 180-degree turn about Y.
		float yaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));

		VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(TEXTURE));
		RenwaldAnimationPose animation = RenwaldAnimationPose.sample(
			entity.f_19797_ + partialTick,
			entity.f_267362_.m_267590_(partialTick),
			entity.f_267362_.m_267711_(partialTick));
		this.mesh.render(poseStack, consumer, packedLight, animation);
		poseStack.m_85849_();
		// The base renderer runs after the pop, so its own drawing does not inherit the yaw
		// rotation.
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(RenwaldEntity entity) {
		return TEXTURE;
	}
}
