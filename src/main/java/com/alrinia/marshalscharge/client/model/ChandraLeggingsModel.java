package com.alrinia.marshalscharge.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Objects;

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
import net.minecraft.world.entity.Entity;

public final class ChandraLeggingsModel<T extends Entity> extends EntityModel<T> {
    /**
     * Must be the same location that ChandraArmorModelClient registers and bakes.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "chandra_leggings")),
            "main"
    );

    private final ModelPart waist;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Child names must match those created in createBodyLayer, or the lookup fails.
     */
    public ChandraLeggingsModel(ModelPart root) {
        this.waist = root.m_171324_("waist");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Empty waist at y 12. It holds no cubes, so rendering it draws nothing.
        root.m_171599_("waist", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // Right leg spans x -6 to -2. adapt moves it to x 4 inside its wrapper, which centres it on
        // the hip at -2 to 2.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-6.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));

        // Left leg spans x 2 to 6 and is moved to x -4, the mirror of the right.
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                        .m_171514_(16, 0)
                        .m_171488_(2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        // Each 4x12x4 leg takes a 16x16 UV block, side by side at u 0 and u 16.
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        waist.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        rightLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        leftLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Returns the model's own parts, which adapt moves in place.
     */
    ModelPart rightLegPart() {
        return rightLeg;
    }

    ModelPart leftLegPart() {
        return leftLeg;
    }
}
