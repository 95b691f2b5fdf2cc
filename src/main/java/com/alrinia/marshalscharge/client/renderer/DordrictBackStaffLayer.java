/*
 * Draws the Dordrict staff on the creature's back when Epic Fight renders it, attached to one
 * joint of the animated armature. It first checks that the held stack is the staff and that the
 * pose array reaches the chest joint. It then builds a chest matrix, applies an offset, a roll and
 * a scale on the pose stack, and renders the stack in the FIXED display context.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.dordrict.DordrictBaseModel;
import com.alrinia.marshalscharge.compat.epicfight.DordrictEpicFightPatch;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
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

final class DordrictBackStaffLayer extends UniqueLayer<DordrictEntity, DordrictEpicFightPatch, DordrictBaseModel> {
    /**
     * Index into the poses array, so the array needs at least nine entries for this layer to draw
     * anything.
     */
    static final int CHEST_JOINT = 8;
    static final float BACK_ROLL_DEGREES = 180.0F;
    /**
     * Uniform factor for all three axes, so the staff appears 1.75 times its FIXED-context size.
     */
    static final float BACK_SCALE = 1.75F;
    /**
     * Offset along Z in the chest's space, applied together with the Y offset before the roll.
     */
    static final double BACK_DEPTH = 0.18D;

    @Override
    protected void renderLayer(
            DordrictEpicFightPatch patch,
            DordrictEntity entity,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            OpenMatrix4f[] poses,
            float bob,
            float netHeadYaw,
            float headPitch,
            float partialTicks
    ) {
        ItemStack stack = entity.m_21205_();
        // Skips the draw when the held stack is not the staff or poses is too short; for example,
        // an array of eight entries has no index 8.
        if (!stack.m_150930_(ModItems.DORDRICT_STAFF.get()) || poses.length <= CHEST_JOINT) {
            return;
        }

        OpenMatrix4f chestTransform = new OpenMatrix4f();
        // Starts from identity, scales by -1 on X and Y, and combines that with the chest pose
        // through mulFront before it is applied to the pose stack.
        chestTransform.scale(new Vec3f(-1.0F, -1.0F, 1.0F)).mulFront(poses[CHEST_JOINT]);

        // This call and the matching one after the item draw bracket every transform below, so
        // they affect only the staff and not what is drawn after this layer.
        poseStack.m_85836_();
        MathUtils.mulStack(poseStack, chestTransform);
        // Offsets -0.35 on Y and BACK_DEPTH on Z, then rolls 180 degrees and scales up; each step
        // acts in the frame left by the step before, so reordering them moves the staff.
        poseStack.m_85837_(0.0D, -0.35D, BACK_DEPTH);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(BACK_ROLL_DEGREES));
        poseStack.m_85841_(BACK_SCALE, BACK_SCALE, BACK_SCALE);
        Minecraft.m_91087_().m_91291_().m_269491_(
                entity,
                stack,
                ItemDisplayContext.FIXED,
                false,
                poseStack,
                buffer,
                entity.m_9236_(),
                packedLight,
                OverlayTexture.f_118083_,
                entity.m_19879_()
        );
        poseStack.m_85849_();
    }
}
