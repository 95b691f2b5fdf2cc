/*
 * Builds and draws the marshal chestplate: a torso box and two shoulder-and-arm boxes, plus an
 * empty waist pivot. All are placed directly under the root on a 64×64 sheet. Every box is
 * inflated by 1.0 so it sits outside a plain humanoid body. The constructor reads the four parts
 * back by name, and rendering draws them with the caller's light and colour. Posing happens
 * elsewhere, through the live parts the accessors return, because the animation hook here does
 * nothing.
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
 * 원수 갑주의 흉갑 부분.
 *
 * <p>멤버 트리:
 * <ul>
 *   <li>{@code waist} — 빈 피벗 (y=12)</li>
 *   <li>{@code body} — 흉갑 베이스</li>
 *   <li>{@code leftArm} — 견갑, 모델 기준 x=-5 (화면상 왼쪽)</li>
 *   <li>{@code rightArm} — 견갑, 모델 기준 x=5</li>
 * </ul>
 *
 * <p>텍스처 64×64.
 */
public final class MarshalChestplateModel<T extends Entity> extends EntityModel<T> {

    /**
     * Layer key used by MarshalArmorModelClient and ThargusEpicFightRenderer to register and bake
     * this model.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal_chestplate")), "main");

    private final ModelPart waist;
    private final ModelPart body;
    private final ModelPart leftArm;
    private final ModelPart rightArm;

    /**
     * All four parts are direct children of the root, and each name must match one given in
     * createBodyLayer.
     */
    public MarshalChestplateModel(ModelPart root) {
        this.waist = root.m_171324_("waist");
        this.body = root.m_171324_("body");
        this.leftArm = root.m_171324_("leftArm");
        this.rightArm = root.m_171324_("rightArm");
    }

    /**
     * Authored as seen from the front: "leftArm" hangs from x -5, which is the wearer's right
     * shoulder, so MarshalArmorModelClient.adapt puts it into right_arm. Every pivot is 12 higher
     * than on a humanoid because the waist is left out.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // 빈 피벗 (y=12)
        root.m_171599_("waist", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // A pivot at y -12 with a box at y 0..12 spans -12..0 here. Adding the 12 back gives the
        // humanoid torso range 0..12. The 1.0 inflation draws the box 10×14×6.
        root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(1.0F)),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));

        // 견갑 — x 미러
        root.m_171599_("leftArm",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(1.0F)),
                PartPose.m_171419_(-5.0F, -10.0F, 0.0F));

        // The arm boxes mirror each other about their pivots. leftArm spans x -3..1 from a pivot
        // at -5, which gives -8..-4. rightArm spans -1..3 from 5, which gives 4..8. Each reaches 1
        // toward the body and 3 outward.
        root.m_171599_("rightArm",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 16).m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(1.0F)),
                PartPose.m_171419_(5.0F, -10.0F, 0.0F));

        // The 8×12×4 body takes 24×16 pixels at (0,0); each 4×12×4 arm takes 16×16 below it.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * No animation: every part keeps the pose it is given.
     */
    @Override public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount,
                                  float ageInTicks, float netHeadYaw, float headPitch) { }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
                        int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        waist.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        // Each part applies its own pose around its own draw, so the order of these four calls
        // does not change placement.
        body.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        leftArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        rightArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * These return live parts. MarshalArmorModelClient.adapt puts these same instances into a
     * HumanoidModel, so posing them there moves them here too.
     */
    ModelPart bodyPart() { return body; }
    /**
     * Package-private, so only classes in this package can take the arm parts and pose them.
     */
    ModelPart leftArmPart() { return leftArm; }
    ModelPart rightArmPart() { return rightArm; }
}
