/*
 * Builds and draws the marshal boots as two small inflated boxes at the feet of legs that pivot at
 * the hips. There is also an empty waist pivot. createBodyLayer lays them out on a 64×64 sheet.
 * The constructor reads the parts back by name, and rendering draws all three with the caller's
 * light and colour. The animation hook is empty, so the boots move only when another class poses
 * the leg parts handed out by the accessors.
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
 * 원수 갑주의 부츠 부분.
 *
 * <p>멤버 트리:
 * <ul>
 *   <li>{@code waist} — 빈 피벗 (y=12)</li>
 *   <li>{@code rightLeg} — 부츠 베이스, 피벗은 오른쪽 엉덩이 (-1.9, 12)</li>
 *   <li>{@code leftLeg} — 부츠 베이스, 피벗은 왼쪽 엉덩이 (1.9, 12)</li>
 * </ul>
 *
 * <p>텍스처 64×64.
 */
public final class MarshalBootsModel<T extends Entity> extends EntityModel<T> {

    /**
     * Layer key used by MarshalArmorModelClient and ThargusEpicFightRenderer to register and bake
     * this model.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal_boots")), "main");

    private final ModelPart waist;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Parts are looked up by the names createBodyLayer adds, so renaming one there means renaming
     * it here.
     */
    public MarshalBootsModel(ModelPart root) {
        this.waist = root.m_171324_("waist");
        this.rightLeg = root.m_171324_("rightLeg");
        this.leftLeg = root.m_171324_("leftLeg");
    }

    /**
     * MarshalArmorModelClient uses the legs unwrapped, so they pivot at the hips like humanoid legs.
     * The boot boxes cover the bottom 4 of the 12-unit leg, y 8..12.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // 빈 피벗 (y=12)
        root.m_171599_("waist", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // A box at y 8..12 below a pivot at y 12 places the boot at y 20..24 in model space, the
        // foot of a leg hanging from the hip. The 0.5 inflation draws it 5×5×5.
        root.m_171599_("rightLeg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-2.0F, 8.0F, -2.0F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));

        // Same box as the right boot, placed by its pivot at x 1.9. Only the UV origin differs.
        root.m_171599_("leftLeg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 8).m_171488_(-2.0F, 8.0F, -2.0F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        // A 4×4×4 box takes 16×8 pixels, so (0,0) and (0,8) stack without overlap.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * No animation: both legs follow the pose they are given.
     */
    @Override public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount,
                                  float ageInTicks, float netHeadYaw, float headPitch) { }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
                        int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Each part applies its own pose around its own draw, so the call order does not affect
        // placement.
        waist.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        rightLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        leftLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * These return live parts, so posing them in the adapted HumanoidModel moves them here too.
     */
    ModelPart rightLegPart() { return rightLeg; }
    /**
     * Package-private, so only classes in this package can reach these parts and repose them.
     */
    ModelPart leftLegPart() { return leftLeg; }
}
