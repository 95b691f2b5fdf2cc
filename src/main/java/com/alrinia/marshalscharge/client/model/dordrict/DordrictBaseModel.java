/*
 * Builds, poses and draws Dordrict's body as a humanoid-proportioned model on the 64×64 player
 * texture layout. createBodyLayer nests head, body and arms under a Waist group and places the
 * legs on the root. The constructor finds each part along that same tree. Each animation call
 * hands every part, root and waist included, to DordrictModelPose.applyHumanoid. Drawing the root
 * then draws the whole tree in that pose.
 */
package com.alrinia.marshalscharge.client.model.dordrict;

import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

/**
 * Dordrict's body. Head, body and arms hang under "Waist" at y 12 and are authored 12 higher to
 * match; the legs hang directly under the root.
 */
public final class DordrictBaseModel extends EntityModel<DordrictEntity> {
    /**
     * Registered by ModEntityRenderers and baked by both Dordrict renderers.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("marshals_charge", "dordrict_base"), "main");

    /**
     * The root is kept beside its children because it is both drawn as a whole and passed to the
     * pose helper.
     */
    private final ModelPart root;
    private final ModelPart waist;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Looks every part up by the names createBodyLayer gives them.
     */
    public DordrictBaseModel(ModelPart root) {
        this.root = root;
        this.waist = root.m_171324_("Waist");
        // Head, Body and both arms are children of Waist, so they are looked up there. Asking the
        // root for them would not find them.
        this.head = this.waist.m_171324_("Head");
        this.body = this.waist.m_171324_("Body");
        this.rightArm = this.waist.m_171324_("Right Arm");
        this.leftArm = this.waist.m_171324_("Left Arm");
        // The legs were added to the root, so they are read from it directly.
        this.rightLeg = root.m_171324_("Right Leg");
        this.leftLeg = root.m_171324_("Left Leg");
    }

    /**
     * Part names use capitals and spaces, and the constructor must use exactly the same strings.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The pivot at y 12 is the hips, and every part under Waist is placed relative to it.
        PartDefinition waist = root.m_171599_("Waist", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // Inside the waist, y -12 is the neck and y -10 the shoulders.
        waist.m_171599_("Head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        // A pivot at -12 and a box at y 0..12 put the torso at 0..12 from the root.
        waist.m_171599_("Body", CubeListBuilder.m_171558_()
                        .m_171514_(16, 16)
                        .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        // A pivot at -10 inside the waist is y 2 at the root, the humanoid shoulder. A box at x
        // -3..1 from -5 spans -8..-4.
        waist.m_171599_("Right Arm", CubeListBuilder.m_171558_()
                        .m_171514_(40, 16)
                        .m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(-5.0F, -10.0F, 0.0F));
        // The UV (32,48) is the separate left-arm block of the player layout, so the left arm has
        // its own texture rather than a mirror of the right.
        waist.m_171599_("Left Arm", CubeListBuilder.m_171558_()
                        .m_171514_(32, 48)
                        .m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(5.0F, -10.0F, 0.0F));

        // The legs hang from the hips, outside the waist.
        root.m_171599_("Right Leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // The UV (16,48) gives the left leg its own block, just as (0,16) does for the right.
        root.m_171599_("Left Leg", CubeListBuilder.m_171558_()
                        .m_171514_(16, 48)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        // The player layout on a 64×64 sheet: each limb's 16×16 block has its own place.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(DordrictEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // All posing is handed to DordrictModelPose.applyHumanoid, so this model holds no pose
        // logic of its own.
        DordrictModelPose.applyHumanoid(entity, root, waist, head, body, rightArm, leftArm, rightLeg, leftLeg,
                limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }

    /**
     * The root draws every part through its children.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
