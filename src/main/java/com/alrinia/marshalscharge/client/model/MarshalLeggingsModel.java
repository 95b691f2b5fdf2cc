/*
 * Builds a 64 by 64 textured legging mesh with an empty waist pivot and two legs, each carrying a
 * tilted skirt child, and draws it with no animation. createBodyLayer defines the part names that
 * the constructor looks up, including the skirts under their legs, so the two must change
 * together. Drawing a leg also draws its skirt, so render only names the top-level parts. The leg
 * accessors give other code in the package the legs with their skirts attached.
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
 * 원수 갑주의 바지 부분.
 *
 * <p>3채널 멤버 트리:
 * <ul>
 *   <li>{@code waist} — 빈 피벗 (y=12)</li>
 *   <li>{@code rightLeg} — 다리 베이스 + 자수 런너 + 자식 {@code skirtR} 회전 strip</li>
 *   <li>{@code leftLeg} — 다리 베이스 + 자수 런너 + 자식 {@code skirtL} 회전 strip</li>
 * </ul>
 *
 * <p>texture u/v 는 PNG 픽셀 좌표. 텍스처 64×64.
 */
public final class MarshalLeggingsModel<T extends Entity> extends EntityModel<T> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal_leggings")), "main");

    private final ModelPart waist;
    private final ModelPart rightLeg;
    private final ModelPart skirtR;     // rightLeg 자식 — Z축 0.3054 rad 회전 strip
    private final ModelPart leftLeg;
    private final ModelPart skirtL;     // leftLeg 자식 — Z축 -0.3054 rad 회전 strip

    /**
     * The root must come from createBodyLayer. The skirts are looked up under their legs, not
     * under the root, matching where they were added.
     */
    public MarshalLeggingsModel(ModelPart root) {
        this.waist = root.m_171324_("waist");
        this.rightLeg = root.m_171324_("rightLeg");
        this.skirtR = rightLeg.m_171324_("skirtR");
        this.leftLeg = root.m_171324_("leftLeg");
        this.skirtL = leftLeg.m_171324_("skirtL");
    }

    /**
     * Both base legs are 4×12×4 boxes with a 0.25 inflation, which pushes each face outward, so
     * each spans 4.5×12.5×4.5. The right base spans x -4 to 0 from a pivot at 0.1, so -3.9 to 0.1
     * in model space. The left spans 0 to 4 from -0.1, so -0.1 to 3.9. Both legs hang from y 12.
     * The front runner strips sit at z -3 to -2, just ahead of the base's front face at -2.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Skirt pivots are given in the leg's own space. (-3, -2, -2) under a leg pivoted at (0.1,
        // 12, 0) puts the right skirt's hinge at (-2.9, 10, -2) in model space, and its 0.3054 rad
        // roll is about 17.5 degrees. The left skirt negates x and the angle, so its hinge is at
        // (2.9, 10, -2).
        PartDefinition root = mesh.m_171576_();

        // 빈 피벗 (y=12)
        root.m_171599_("waist", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // Right leg
        PartDefinition rightLeg = root.m_171599_("rightLeg",
                CubeListBuilder.m_171558_()
                        // 베이스 다리
                        .m_171514_(0, 0).m_171488_(-4.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.25F))
                        // 자수 런너
                        .m_171514_(32, 12).m_171488_(-5.0F, 9.0F, -3.0F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(32, 15).m_171488_(-5.0F, 5.0F, -3.0F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(41, 25).m_171488_(-3.0F, 3.0F, -3.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(43, 4).m_171488_(-3.0F, 10.0F, 2.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(41, 29).m_171488_(-3.0F, 8.0F, -3.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(30, 34).m_171488_(-5.0F, 5.0F, -2.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                        .m_171514_(32, 6).m_171488_(0.0F, 5.0F, -3.0F, 1.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                        .m_171514_(41, 21).m_171488_(-5.0F, 9.0F, -2.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                        .m_171514_(39, 34).m_171488_(0.0F, 9.0F, -3.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.1F, 12.0F, 0.0F));

        // 다리에 회전 skirt — Z축 0.3054 rad, pivot (-3, -2, -2) (parent rightLeg 좌표계 기준)
        rightLeg.m_171599_("skirtR",
                CubeListBuilder.m_171558_()
                        .m_171514_(17, 0).m_171488_(-3.9074F, -0.3986F, -1.0F, 1.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                        .m_171514_(17, 22).m_171488_(-3.9074F, 3.6014F, 0.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                        .m_171514_(32, 0).m_171488_(-3.9074F, 4.6014F, 1.0F, 1.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                        .m_171514_(7, 37).m_171488_(-2.9074F, -0.3986F, 4.0F, 1.0F, 5.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 37).m_171488_(-1.9074F, -0.3986F, 4.0F, 2.0F, 5.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(19, 43).m_171488_(-2.9074F, -0.3986F, -1.0F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 44).m_171488_(-1.9074F, -0.3986F, -1.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-3.0F, -2.0F, -2.0F, 0.0F, 0.0F, 0.3054F));

        // Left leg
        PartDefinition leftLeg = root.m_171599_("leftLeg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 17).m_171488_(0.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.25F))
                        .m_171514_(12, 41).m_171488_(1.0F, 8.0F, -3.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(32, 18).m_171488_(0.0F, 9.0F, -3.0F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(13, 36).m_171488_(-1.0F, 9.0F, -3.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                        .m_171514_(30, 22).m_171488_(-1.0F, 5.0F, -3.0F, 1.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 34).m_171488_(0.0F, 5.0F, -3.0F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(43, 0).m_171488_(1.0F, 10.0F, 2.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(43, 8).m_171488_(1.0F, 3.0F, -3.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(29, 39).m_171488_(4.0F, 5.0F, -2.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                        .m_171514_(43, 39).m_171488_(4.0F, 9.0F, -2.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-0.1F, 12.0F, 0.0F));

        // 다리에 회전 skirt — Z축 -0.3054 rad (right 의 미러)
        leftLeg.m_171599_("skirtL",
                CubeListBuilder.m_171558_()
                        .m_171514_(30, 28).m_171488_(2.9074F, 4.6014F, 1.0F, 1.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                        .m_171514_(17, 11).m_171488_(2.9074F, -0.3986F, -1.0F, 1.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                        .m_171514_(17, 29).m_171488_(2.9074F, 3.6014F, 0.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                        .m_171514_(43, 43).m_171488_(0.9074F, -0.3986F, -1.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(22, 36).m_171488_(-0.0926F, -0.3986F, 4.0F, 2.0F, 5.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(24, 43).m_171488_(1.9074F, -0.3986F, -1.0F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(38, 39).m_171488_(1.9074F, -0.3986F, 4.0F, 1.0F, 5.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(3.0F, -2.0F, -2.0F, 0.0F, 0.0F, -0.3054F));

        // No texture offset goes past 44 on either axis, and each box's unwrapped size still fits
        // inside this 64 by 64 sheet.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Sets no angles, so the legs and skirts keep the poses from createBodyLayer.
     */
    @Override public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount,
                                  float ageInTicks, float netHeadYaw, float headPitch) { }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
                        int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The waist adds no vertices. Each leg draws its skirt along with it, so the skirt fields
        // need no call here.
        waist.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        rightLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        leftLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Returns the legs with their skirt children attached, so adapt places the skirts in the
     * humanoid leg slots as well.
     */
    ModelPart rightLegPart() { return rightLeg; }
    ModelPart leftLegPart() { return leftLeg; }
}
