/*
 * Builds and draws the marshal helmet: an empty waist pivot and one 8-unit head box inflated by
 * 1.0 on a 64×64 sheet. The constructor reads both parts back from the baked root by name.
 * Rendering draws them with the caller's light, overlay and colour. The animation hook is empty,
 * so the helmet moves only when another class poses the live head part that headPart returns.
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
 * 원수 갑주의 투구 부분.
 *
 * <p>멤버 트리:
 * <ul>
 *   <li>{@code waist} — 빈 피벗 (y=12)</li>
 *   <li>{@code head} — 투구 베이스, waist 없이 y=-12 에 작성</li>
 * </ul>
 *
 * <p>텍스처 64×64.
 */
public final class MarshalHelmetModel<T extends Entity> extends EntityModel<T> {

    /**
     * Layer key used by MarshalArmorModelClient both to register and to bake this model.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal_helmet")), "main");

    private final ModelPart waist;
    private final ModelPart head;

    public MarshalHelmetModel(ModelPart root) {
        this.waist = root.m_171324_("waist");
        // head is a direct child of the root, not of waist, so it is read from the root.
        this.head = root.m_171324_("head");
    }

    /**
     * The head pivot is authored at y -12 because the waist is left out; MarshalArmorModelClient
     * adds the 12 back so the helmet sits on the neck. The 1.0 inflation draws it 10×10×10.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // 빈 피벗 (y=12)
        root.m_171599_("waist", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // A box at y -8..0 from a pivot at -12 spans -20..-12 here. Once the 12 is added back, it
        // spans -8..0, directly above the neck at y 0.
        root.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(1.0F)),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));

        // An 8×8×8 box takes 2×(8+8)=32 by 8+8=16 pixels at (0,0).
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * No animation: the helmet follows the head pose it is given.
     */
    @Override public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount,
                                  float ageInTicks, float netHeadYaw, float headPitch) { }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
                        int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        waist.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        // Each part applies its own pose around its own draw, so drawing the waist first does not
        // move the helmet.
        head.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Returns the live part. MarshalArmorModelClient.adapt puts this same instance into a
     * HumanoidModel.
     */
    ModelPart headPart() { return head; }
}
