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

public final class ChandraChestModel<T extends Entity> extends EntityModel<T> {
    /**
     * Must be the same location that ChandraArmorModelClient registers and bakes.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "chandra_chest")),
            "main"
    );

    private final ModelPart waist;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    /**
     * Child names must match those created in createBodyLayer, or the lookup fails. The body's
     * decorations stay children of the body, where ChandraEpicFightMeshes looks them up.
     */
    public ChandraChestModel(ModelPart root) {
        this.waist = root.m_171324_("waist");
        this.body = root.m_171324_("body");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Empty waist at y 12. It holds no cubes, so rendering it draws nothing.
        root.m_171599_("waist", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // Authored without the waist: body and arms sit 12 higher than on a humanoid, and adapt adds
        // the 12 back. The arm pivots become the shoulders at (-5, 2) and (5, 2).
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.3F)),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));

        // Belt buckle on the front of the body at belt height.
        body.m_171599_("cube_r1", CubeListBuilder.m_171558_()
                        .m_171514_(24, 0)
                        .m_171488_(-1.0F, -1.0F, -0.5F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 10.5F, -2.5F));

        // Breast pieces, x-mirrors of each other, tilted 0.2 rad forward about x.
        body.m_171599_("cube_r2", CubeListBuilder.m_171558_()
                        .m_171514_(24, 4)
                        .m_171488_(-1.5F, -1.5F, -1.0F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-2.0F, 3.5F, -2.2F, -0.2F, 0.0F, 0.0F));
        body.m_171599_("cube_r3", CubeListBuilder.m_171558_()
                        .m_171514_(24, 9)
                        .m_171488_(-1.5F, -1.5F, -1.0F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(2.0F, 3.5F, -2.2F, -0.2F, 0.0F, 0.0F));

        // Slim arms, 3 wide, hung from the shoulders.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16)
                        .m_171488_(-2.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(0.3F)),
                PartPose.m_171419_(-5.0F, -10.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(16, 16)
                        .m_171488_(-1.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(0.3F)),
                PartPose.m_171419_(5.0F, -10.0F, 0.0F));

        // The 8x12x4 body takes a 24x16 UV block at (0,0); the decorations fill the column at u 24 and
        // the 3x12x4 arms take 14x16 blocks below.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
                               float red, float green, float blue, float alpha) {
        // The decorations get no call of their own because they are children of the body.
        waist.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        body.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        rightArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        leftArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Returns the model's own parts, which adapt moves in place.
     */
    ModelPart bodyPart() {
        return body;
    }

    ModelPart rightArmPart() {
        return rightArm;
    }

    ModelPart leftArmPart() {
        return leftArm;
    }
}
