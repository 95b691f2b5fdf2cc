/*
 * Pose helpers that reset Dordrict's parts and then apply vanilla-style walking motion.
 * applyHumanoid poses the whole body plus head look, while applyTorso and applyLegs pose only the
 * upper or lower half. Each helper first resets the parts it touches to their initial poses, so
 * rotations from the previous frame never build up. The entity and ageInTicks arguments are not
 * read, and root and waist are only reset.
 */
package com.alrinia.marshalscharge.client.model.dordrict;

import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Shared Minecraft pose math for Dordrict's model parts. */
final class DordrictModelPose {
    /**
     * Radians of swing per unit of limbSwing, shared by arms and legs so both cycle in step.
     */
    private static final float WALK_FREQUENCY = 0.6662F;

    private DordrictModelPose() {
    }

    static void applyHumanoid(
            DordrictEntity entity,
            ModelPart root,
            ModelPart waist,
            ModelPart head,
            ModelPart body,
            ModelPart rightArm,
            ModelPart leftArm,
            ModelPart rightLeg,
            ModelPart leftLeg,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        reset(root, waist, head, body, rightArm, leftArm, rightLeg, leftLeg);
        // Degrees are converted to radians by pi/180, so a 90 degree yaw gives about 1.5708.
        head.f_104204_ = netHeadYaw * 0.017453292F;
        head.f_104203_ = headPitch * 0.017453292F;
        applyVanillaArms(rightArm, leftArm, limbSwing, limbSwingAmount);
        applyVanillaLegs(rightLeg, leftLeg, limbSwing, limbSwingAmount);
    }

    static void applyTorso(
            DordrictEntity entity,
            ModelPart root,
            ModelPart waist,
            ModelPart body,
            ModelPart rightArm,
            ModelPart leftArm,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks
    ) {
        reset(root, waist, body, rightArm, leftArm);
        applyVanillaArms(rightArm, leftArm, limbSwing, limbSwingAmount);
    }

    static void applyLegs(
            DordrictEntity entity,
            ModelPart root,
            ModelPart rightLeg,
            ModelPart leftLeg,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks
    ) {
        reset(root, rightLeg, leftLeg);
        applyVanillaLegs(rightLeg, leftLeg, limbSwing, limbSwingAmount);
    }

    private static void applyVanillaArms(ModelPart rightArm, ModelPart leftArm, float limbSwing, float limbSwingAmount) {
        // The right arm is phase-shifted by pi against the left, so the arms swing half a cycle
        // apart. The 2.0 * 0.5 scale makes the amplitude equal limbSwingAmount. At amount 1 and
        // limbSwing 0, the right arm pitches to -1 rad and the left to 1 rad.
        rightArm.f_104203_ = Mth.m_14089_(limbSwing * WALK_FREQUENCY + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        leftArm.f_104203_ = Mth.m_14089_(limbSwing * WALK_FREQUENCY) * 2.0F * limbSwingAmount * 0.5F;
    }

    private static void applyVanillaLegs(ModelPart rightLeg, ModelPart leftLeg, float limbSwing, float limbSwingAmount) {
        // Legs use a 1.4 amplitude with phases mirrored from the arms, so each leg moves opposite
        // its same-side arm. At limbSwing 0 and amount 1, the right leg sits at 1.4 rad and the
        // left at -1.4 rad.
        rightLeg.f_104203_ = Mth.m_14089_(limbSwing * WALK_FREQUENCY) * 1.4F * limbSwingAmount;
        leftLeg.f_104203_ = Mth.m_14089_(limbSwing * WALK_FREQUENCY + (float) Math.PI) * 1.4F * limbSwingAmount;
    }

    private static void reset(ModelPart... parts) {
        for (ModelPart part : parts) {
            // Restores the part's stored initial pose, clearing any rotation set on the previous
            // frame.
            part.m_233569_();
        }
    }
}
