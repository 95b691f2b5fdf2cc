/*
 * Hooks the end of ItemRenderer's render method to draw the druid staff orb glow after each item
 * stack is rendered. It forwards the stack, display context, hand flag, pose stack, buffer source
 * and baked model to DruidStaffOrbGlowRenderer.
 */
package com.alrinia.marshalscharge.mixin;

import com.alrinia.marshalscharge.client.renderer.DruidStaffOrbGlowRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemRenderer.class)
abstract class ItemRendererDruidStaffOrbMixin {
    /**
     * The parameter list must match the target render method's arguments in order, followed by
     * CallbackInfo, or the injection will not apply; TAIL places the call after the vanilla
     * drawing.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void marshalsCharge$renderDruidStaffOrb(
            ItemStack stack,
            ItemDisplayContext displayContext,
            boolean leftHand,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay,
            BakedModel model,
            CallbackInfo callbackInfo) {
        DruidStaffOrbGlowRenderer.render(
                stack,
                displayContext,
                leftHand,
                poseStack,
                bufferSource,
                model);
    }
}
