/*
 * Draws three armor pieces (torso, leggings and boots) over the Dordrict base model, each with its
 * own model and texture. The owning renderer supplies the parent, the three models and the three
 * textures once at construction. On each draw the overridden method computes one overlay value and
 * hands every piece to renderModel in a fixed order. renderModel copies state from the parent
 * model onto the piece, runs the piece's two model calls with the arguments the layer received,
 * and then draws it with a render type built from that piece's texture.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.dordrict.DordrictBaseModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictBootsModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictLeggingsModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictTorsoModel;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

final class DordrictArmorLayer extends RenderLayer<DordrictEntity, DordrictBaseModel> {
    /**
     * Each model is paired with the texture in the same position below; the pairing is fixed at
     * construction and never changes.
     */
    private final DordrictTorsoModel torso;
    private final DordrictLeggingsModel leggings;
    private final DordrictBootsModel boots;
    private final ResourceLocation torsoTexture;
    private final ResourceLocation leggingsTexture;
    private final ResourceLocation bootsTexture;

    DordrictArmorLayer(
            RenderLayerParent<DordrictEntity, DordrictBaseModel> renderer,
            DordrictTorsoModel torso,
            DordrictLeggingsModel leggings,
            DordrictBootsModel boots,
            ResourceLocation torsoTexture,
            ResourceLocation leggingsTexture,
            ResourceLocation bootsTexture
    ) {
        super(renderer);
        this.torso = torso;
        this.leggings = leggings;
        this.boots = boots;
        this.torsoTexture = torsoTexture;
        this.leggingsTexture = leggingsTexture;
        this.bootsTexture = bootsTexture;
    }

    /**
     * Torso, leggings and boots are drawn one after another in that order, all with the same light
     * and overlay values.
     */
    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, DordrictEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The overlay is computed once, with 0.0F as its second argument, and reused for all three
        // pieces rather than recomputed per piece.
        int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);
        renderModel(this.torso, this.torsoTexture, poseStack, buffer, packedLight, overlay, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
        renderModel(this.leggings, this.leggingsTexture, poseStack, buffer, packedLight, overlay, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
        renderModel(this.boots, this.bootsTexture, poseStack, buffer, packedLight, overlay, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
    }

    private void renderModel(
            EntityModel<DordrictEntity> model,
            ResourceLocation texture,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int overlay,
            DordrictEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        // Copies three fields from the parent renderer's model, so each piece starts from the same
        // state as the body it covers.
        model.f_102608_ = this.m_117386_().f_102608_;
        model.f_102609_ = this.m_117386_().f_102609_;
        model.f_102610_ = this.m_117386_().f_102610_;
        // Both model calls get exactly the limb swing, age and head angle values the layer
        // received, and they run before the draw so whatever they set on the model applies to this
        // frame.
        model.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        model.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // A separate vertex consumer is fetched per piece because each piece binds a different
        // texture through its render type.
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(texture));
        // Passes 1.0F for each of the four color values after the overlay, so the texture is drawn
        // untinted.
        model.m_7695_(poseStack, vertexConsumer, packedLight, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
