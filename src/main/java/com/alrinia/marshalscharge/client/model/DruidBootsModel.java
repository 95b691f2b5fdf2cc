/*
 * Builds a boot mesh with two foot parts and an empty waist pivot, bakes it to a 32 by 32 textured
 * layer and draws it with no animation. createBodyLayer names the children that the constructor
 * later looks up, so the two must change together. The leg accessors give other code in the
 * package the foot parts.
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
 * 드루이드 로브의 부츠 부분.
 *
 * <p>3채널 멤버:
 * <ul>
 *   <li>{@code waist} — 빈 피벗 (y=12)</li>
 *   <li>{@code rightLeg} — 4×2×1 베이스 (0,0) + 발끝 런너 (9,8)</li>
 *   <li>{@code leftLeg} — 발끝 런너 (0,8) + 4×2×1 베이스 (0,4)</li>
 * </ul>
 * 회전 skirt 는 없음.
 */
public final class DruidBootsModel<T extends Entity> extends EntityModel<T> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "druid_boots")), "main");

    private final ModelPart waist;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Expects the root baked from createBodyLayer, and each lookup name must match a child added
     * there.
     */
    public DruidBootsModel(ModelPart root) {
        this.waist = root.m_171324_("waist");
        this.rightLeg = root.m_171324_("rightLeg");
        this.leftLeg = root.m_171324_("leftLeg");
    }

    /**
     * Each foot has a 4×2×1 base from y 10 to 12 and a 3×1×1 toe strip from y 11 to 12. The strip
     * sits one unit further forward in z (-4 to -3, against -3 to -2 for the base). With the pivot
     * at y 12, the base lands at y 22 to 24, and the feet sit 1.9 to either side of centre,
     * mirrored in x.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Has no cubes, so it only gives a pivot and draws nothing.
        root.m_171599_("waist", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // Right
        root.m_171599_("rightLeg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-2.0F, 10.0F, -3.0F, 4.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(9, 8).m_171488_(-1.0F, 11.0F, -4.0F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));

        // Left
        root.m_171599_("leftLeg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 8).m_171488_(-2.0F, 11.0F, -4.0F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 4).m_171488_(-2.0F, 10.0F, -3.0F, 4.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        // Every texture offset above, plus its box's unwrapped size, stays inside this 32 by 32
        // sheet.
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * Sets no angles, so both feet keep the poses from createBodyLayer however the limbs swing.
     */
    @Override public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount,
                                  float ageInTicks, float netheadYaw, float headPitch) { }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
                        int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Drawing a part also draws its children; the waist has no cubes, so only the two feet put
        // vertices in the buffer.
        waist.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        rightLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        leftLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Returns the field itself, so changing its pose also changes what this model draws.
     */
    ModelPart rightLegPart() { return rightLeg; }
    ModelPart leftLegPart() { return leftLeg; }
}
