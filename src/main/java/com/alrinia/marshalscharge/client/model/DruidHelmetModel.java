/*
 * Builds and draws the hood of a druid robe as a small entity model. createBodyLayer describes an
 * empty waist pivot and one inflated 8-unit head cube on a 32×32 sheet. The constructor takes
 * those two parts back out of the baked root by name. Rendering draws both parts with the caller's
 * light, overlay and colour, and the empty animation hook never changes their pose. headPart hands
 * the hood out so other classes in this package can place it on a wearer.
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
 * 드루이드 로브의 두건 부분.
 *
 * <p>2채널 멤버:
 * <ul>
 *   <li>{@code waist} — 빈 피벗 (y=12)</li>
 *   <li>{@code head} — 8×8×8 두건 (0,0), waist 없이 y=-12 에 작성</li>
 * </ul>
 */
public final class DruidHelmetModel<T extends Entity> extends EntityModel<T> {

    /**
     * Layer key shared by registration and baking. "main" is the layer name, so both sides must
     * use this exact constant rather than an equal copy.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "druid_helmet")), "main");

    /**
     * Both parts are final and come from the root passed to the constructor, so they are the parts
     * baked from createBodyLayer's mesh.
     */
    private final ModelPart waist;
    private final ModelPart head;

    /**
     * Children are looked up by the names added in createBodyLayer, so renaming a part there means
     * renaming it here too.
     */
    public DruidHelmetModel(ModelPart root) {
        this.waist = root.m_171324_("waist");
        // head is read from the root, not from waist, because createBodyLayer adds it directly
        // under the root.
        this.head = root.m_171324_("head");
    }

    /**
     * The head pivot sits at y=-12 because the waist is left out; DruidArmorModelClient adds the 12
     * back, which puts the hood on the neck.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Every part is added straight to this root, and nothing is nested under waist.
        PartDefinition root = mesh.m_171576_();

        // The waist carries only a pose at y 12 and no cubes, and the head is not its child, so
        // this pose does not move the hood.
        root.m_171599_("waist", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // The 0.6 inflation grows the cube by 0.6 on every side, so the 8-unit cube is drawn 9.2
        // units across. Its box spans y -8..0 from the pivot, so the bottom face sits at the
        // pivot.
        root.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.6F)),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));

        // Box UVs on a 32×32 sheet: an 8×8×8 cube takes 2×(8+8)=32 by 8+8=16 pixels, the top half.
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * No animation: the hood keeps the pose set in createBodyLayer.
     */
    @Override public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount,
                                  float ageInTicks, float netheadYaw, float headPitch) { }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
                        int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Each part applies its own pose around its own draw, so swapping these two calls would
        // not move anything. Both use the same light, overlay and colour.
        waist.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        head.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Returns the live part, not a copy, so any caller that reposes it changes this model as well.
     */
    ModelPart headPart() { return head; }
}
