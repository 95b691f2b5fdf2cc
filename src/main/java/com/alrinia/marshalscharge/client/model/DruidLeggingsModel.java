/*
 * Builds and draws the trousers of a druid robe: an empty waist pivot and two inflated 4×12×4 leg
 * cubes that hang from the hips on a 32×32 sheet. The constructor reads the three parts from the
 * baked root by the names createBodyLayer gives them. Nothing animates here, so the legs keep
 * whatever pose they are given. The package-private accessors expose the same leg parts so another
 * client class can pose them for a wearer.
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

/**
 * 드루이드 로브의 바지 부분.
 *
 * <p>3채널 멤버:
 * <ul>
 *   <li>{@code waist} — 빈 피벗 (y=12)</li>
 *   <li>{@code rightLeg} — 4×12×4 베이스 (0,0)</li>
 *   <li>{@code leftLeg} — 4×12×4 베이스 (16,0)</li>
 * </ul>
 * 회전 skirt 는 없음.
 */
public final class DruidLeggingsModel<T extends Entity> extends EntityModel<T> {

    /**
     * Layer key shared by registration and baking. "main" is the layer name, so both sides must
     * use this exact constant rather than an equal copy.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "druid_leggings")), "main");

    private final ModelPart waist;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Children are looked up by the names added in createBodyLayer, so renaming a part there means
     * renaming it here too.
     */
    public DruidLeggingsModel(ModelPart root) {
        // The legs sit directly under the root beside the waist, so they are read from the root as
        // well.
        this.waist = root.m_171324_("waist");
        this.rightLeg = root.m_171324_("rightLeg");
        this.leftLeg = root.m_171324_("leftLeg");
    }

    /**
     * Each leg cube is centred on its pivot, because DruidArmorModelClient zeroes the pivot and hangs
     * the leg from the hip.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The waist has no cubes and no children here, so its pose at y 12 does not move either
        // leg.
        root.m_171599_("waist", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // Right
        root.m_171599_("rightLeg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.3F)),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));

        // Left
        root.m_171599_("leftLeg",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 0).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.3F)),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        // Box UVs on a 32×32 sheet: a 4×12×4 cube takes 2×(4+4)=16 by 4+12=16 pixels, so (0,0) and
        // (16,0) sit side by side.
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * No animation: every part keeps the pose set in createBodyLayer.
     */
    @Override public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount,
                                  float ageInTicks, float netheadYaw, float headPitch) { }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
                        int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Each part pushes its own pose and draws in turn, so the order of these calls does not
        // change where anything lands.
        waist.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        rightLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        leftLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * These return the live part, not a copy, so any caller that reposes it changes this model as
     * well.
     */
    ModelPart rightLegPart() { return rightLeg; }
    /**
     * Package-private, like rightLegPart, so only classes in this package can reach and repose the
     * legs.
     */
    ModelPart leftLegPart() { return leftLeg; }
}
