// Stand-in for Minecraft's ItemInHandLayer: a humanoid's held items, each drawn at the end of its arm through the item renderer's renderStatic.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    public ItemInHandLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // Main hand always goes to the right arm; the game swaps sides for a left-handed entity.
        renderArmWithItem(entity, entity.m_21205_(), m_117386_().f_102811_, false, poseStack, bufferSource, packedLight);
        renderArmWithItem(entity, entity.m_21206_(), m_117386_().f_102812_, true, poseStack, bufferSource, packedLight);
    }

    /** The item hangs from the arm's pivot down to the hand, held forward, in the third-person context. */
    private static void renderArmWithItem(LivingEntity entity, ItemStack stack, ModelPart arm, boolean leftHand,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (stack.m_41619_()) {
            return;
        }
        poseStack.m_85836_();
        arm.m_104299_(poseStack);
        // Only the -90° X turn; the game also turns 180° about Y here.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        poseStack.m_252880_((leftHand ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
        Minecraft.m_91087_().m_91291_().m_269491_(entity, stack, leftHand
                ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                leftHand, poseStack, bufferSource, entity.m_9236_(), packedLight, OverlayTexture.f_118083_,
                entity.m_19879_());
        poseStack.m_85849_();
    }
}
