/*
 * Defines and poses the leggings armor layer drawn over Dordrict. createBodyLayer builds a root
 * holding an empty "Waist" and two legs, and a renderer bakes it under LAYER_LOCATION. The baked
 * root then goes to the constructor, which keeps the two legs. m_6973_ hands root and legs to
 * DordrictModelPose.applyLegs, the same helper class that poses the torso layer, and m_7695_ draws
 * the whole root. Posing has to run before drawing for the legs to move.
 */
package com.alrinia.marshalscharge.client.model.dordrict;

import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Dordrict's leggings: both legs, with the same hip pivots as the base model.
 */
public final class DordrictLeggingsModel extends EntityModel<DordrictEntity> {
    /**
     * Registered by ModEntityRenderers and baked by both Dordrict renderers.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("marshals_charge", "dordrict_leggings"), "main");

    /**
     * Baked root, kept so that rendering covers every part under it with one call.
     */
    private final ModelPart root;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public DordrictLeggingsModel(ModelPart root) {
        this.root = root;
        // These strings must match the part names in createBodyLayer exactly, including capitals
        // and the space.
        this.rightLeg = root.m_171324_("Right Leg");
        this.leftLeg = root.m_171324_("Left Leg");
    }

    /**
     * Full-length legs inflated by 0.25. The empty "Waist" is there because DordrictEpicFightMeshes looks it up on every
     * Dordrict layer.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("Waist", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // A 4×12×4 box takes a 16×16 UV block: (4+4)×2 wide and 4+12 tall. The right leg uses
        // 0..16 across, and the left leg starts at 16 so the two never overlap.
        root.m_171599_("Right Leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // Mirrors the right leg at x +1.9. Both pivots sit at y 12, the top of the 12-tall leg.
        root.m_171599_("Left Leg", CubeListBuilder.m_171558_()
                        .m_171514_(16, 0)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        // Only the top 32×16 of this 64×64 texture is used by the two legs.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(DordrictEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // netHeadYaw and headPitch are ignored, because this layer has no head part.
        DordrictModelPose.applyLegs(entity, root, rightLeg, leftLeg, limbSwing, limbSwingAmount, ageInTicks);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        // The empty Waist is drawn along with the legs, but it has no cubes, so it adds nothing
        // visible.
        root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
