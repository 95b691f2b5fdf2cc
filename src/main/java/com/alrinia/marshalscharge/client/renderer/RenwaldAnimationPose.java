/*
 * Computes one frame of idle and walking animation values for a four-legged model, from the
 * model's age and walk state, and returns them as an immutable record.
 */
package com.alrinia.marshalscharge.client.renderer;

record RenwaldAnimationPose(
        float bodyBob,
        float headPitch,
        float headYaw,
        float rightEarRoll,
        float leftEarRoll,
        float tailPitch,
        float tailYaw,
        float rearRightLegPitch,
        float rearLeftLegPitch,
        float frontRightLegPitch,
        float frontLeftLegPitch) {

    /**
     * walkAmount is clamped to 0 to 1. Diagonal legs share a sign, rear right with front left, and
     * swing up to ±32 at full walk; with walkAmount 0 only the age-driven terms move.
     */
    static RenwaldAnimationPose sample(float ageInTicks, float walkPosition, float walkAmount) {
        float movement = Math.max(0.0F, Math.min(walkAmount, 1.0F));
        float walkPhase = walkPosition * 0.6662F;
        float stride = (float) Math.cos(walkPhase) * 32.0F * movement;
        float stepLift = Math.abs((float) Math.cos(walkPhase)) * movement;

        // The twelfth power keeps the twitch near zero except close to each peak of the sine,
        // where it briefly reaches 9.
        float earTwitch = (float) Math.pow(Math.max(0.0D, Math.sin(ageInTicks * 0.13F - 1.0F)), 12.0D) * 9.0F;

        return new RenwaldAnimationPose(
                (float) Math.sin(ageInTicks * 0.10F) * 0.006F + stepLift * 0.018F,
                (float) Math.sin(ageInTicks * 0.075F) * 1.8F - stepLift * 2.0F,
                (float) Math.sin(ageInTicks * 0.045F) * 2.5F,
                -earTwitch,
                earTwitch * 0.35F,
                (float) Math.sin(ageInTicks * 0.09F + 0.5F) * 2.5F + stepLift * 5.0F,
                (float) Math.sin(ageInTicks * 0.13F) * 8.0F + (float) Math.cos(walkPhase) * 15.0F * movement,
                stride,
                -stride,
                -stride,
                stride
        );
    }
}
