/*
 * Defines the Chandra boots mesh on a 32 by 32 texture: an empty waist part plus right and left
 * leg parts, each a wide sole slab under a smaller block. The constructor pulls those three parts
 * by name from a baked root. ChandraArmorModelClient reads the legs through the package-private
 * accessors and re-parents them.
 */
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

public final class ChandraBootsModel<T extends Entity> extends EntityModel<T> {
    /**
     * Registered by ChandraArmorModelClient.registerLayers and used there to fetch this layer's
     * baked root.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "chandra_boots")),
            "main"
    );

    private final ModelPart waist;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * These names must match the parts created in createBodyLayer; a missing child makes the
     * lookup fail.
     */
    public ChandraBootsModel(ModelPart root) {
        this.waist = root.m_171324_("waist");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The waist holds no cubes and only carries a pivot at y 12.
        root.m_171599_("waist", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // Right boot: a 4×1×3 sole from (-3, 11, -5) and a 2×1×2 block from (-2, 10, -4) above it,
        // pivoted at (-0.9, 12, 0).
        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-3.0F, 11.0F, -5.0F, 4.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                        .m_171514_(9, 10)
                        .m_171488_(-2.0F, 10.0F, -4.0F, 2.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-0.9F, 12.0F, 0.0F));

        // The left boot repeats the same shapes shifted by 1.2 on x, with its own texture regions
        // and pivot (1.9, 12, 0).
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 5)
                        .m_171488_(-1.8F, 11.0F, -5.0F, 4.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 10)
                        .m_171488_(-0.8F, 10.0F, -4.0F, 2.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        // In the box texture layout a 4×1×3 cube needs a 14×4 area and a 2×1×2 cube needs 8×3, so
        // the regions at (0,0), (0,5), (9,10) and (0,10) fit the 32×32 sheet without overlapping.
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * No animation here; the parts keep their baked pose.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    /**
     * Draws the waist, the right leg and the left leg in that order; the waist adds no geometry.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        waist.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        rightLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        leftLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    ModelPart rightLegPart() {
        return rightLeg;
    }

    ModelPart leftLegPart() {
        return leftLeg;
    }
}
