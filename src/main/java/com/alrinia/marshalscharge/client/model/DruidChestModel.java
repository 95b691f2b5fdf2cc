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

/**
 * 드루이드 로브의 상의 부분.
 *
 * <p>4채널 멤버:
 * <ul>
 *   <li>{@code waist} — 빈 피벗 (y=12)</li>
 *   <li>{@code body} — 8×12×4 로브 (0,0)</li>
 *   <li>{@code rightArm} — 4×12×4 소매 (0,16)</li>
 *   <li>{@code leftArm} — 4×12×4 소매 (16,16)</li>
 * </ul>
 */
public final class DruidChestModel<T extends Entity> extends EntityModel<T> {

    /**
     * Layer key shared by registration and baking. "main" is the layer name, so both sides must
     * use this exact constant rather than an equal copy.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "druid_chest")), "main");

    private final ModelPart waist;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;

    /**
     * Children are looked up by the names added in createBodyLayer, so renaming a part there means
     * renaming it here too.
     */
    public DruidChestModel(ModelPart root) {
        this.waist = root.m_171324_("waist");
        this.body = root.m_171324_("body");
        this.rightArm = root.m_171324_("rightArm");
        this.leftArm = root.m_171324_("leftArm");
    }

    /**
     * The body pivot sits at y=-12 because the waist is left out. The sleeves are authored offset
     * by ∓3 from their pivots: DruidArmorModelClient moves each pivot 3 inward of its shoulder, so a
     * sleeve spans x -8..-4 or 4..8 on the wearer, over the humanoid arm.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("waist", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.4F)),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));

        // Right
        root.m_171599_("rightArm",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171488_(-6.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.4F)),
                PartPose.m_171419_(-5.0F, -10.0F, 0.0F));

        // Left
        root.m_171599_("leftArm",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 16).m_171488_(2.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.4F)),
                PartPose.m_171419_(5.0F, -10.0F, 0.0F));

        // Box UVs on a 64×32 sheet: the 8×12×4 body takes 2×(4+8)=24 by 4+12=16 pixels and each
        // 4×12×4 sleeve 16 by 16, so (0,0), (0,16) and (16,16) never overlap.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    /**
     * No animation: every part keeps the pose set in createBodyLayer.
     */
    @Override public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount,
                                  float ageInTicks, float netheadYaw, float headPitch) { }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
                        int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        waist.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        body.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        rightArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        leftArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * These return the live part, not a copy, so any caller that reposes it changes this model as
     * well.
     */
    ModelPart bodyPart() { return body; }
    ModelPart rightArmPart() { return rightArm; }
    ModelPart leftArmPart() { return leftArm; }
}
