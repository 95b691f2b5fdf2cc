/*
 * Draws a slowly turning ring of three gold rune glyphs above each entity that the client trip
 * state reports, in the after-translucent-blocks stage. render takes one frame snapshot and
 * fetches a single vertex consumer for one render type. It resolves each trip's target entity and
 * calls renderCrown, then ends that render type's batch once. renderCrown places the ring over the
 * target's head and lays each rune flat in the plane tangent to the ring. Each glyph line segment
 * becomes three stacked quads of decreasing width and rising opacity, built by drawSegment and
 * vertex. alpha shapes the fade-in, the fade-out and a short brighter flash after the trip starts.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

final class TripRuneRenderer {
    /**
     * Rune index i reads GLYPHS[i], so this count cannot exceed the number of glyphs defined
     * below.
     */
    static final int RUNE_COUNT = 3;
    static final int FADE_IN_TICKS = 4;
    static final int FADE_OUT_TICKS = 8;
    /**
     * The rotation uses absolute frame time, not trip age, so every crown on screen turns in step,
     * one full turn per 100 ticks.
     */
    static final double ROTATION_PERIOD_TICKS = 100.0D;

    private static final double TAU = Math.PI * 2.0D;
    private static final int GOLD_RED = 244;
    private static final int GOLD_GREEN = 197;
    private static final int GOLD_BLUE = 66;
    /**
     * One glyph per rune; each row is a line segment {u0, v0, u1, v1} in glyph space, with u
     * running along the ring's tangent and v straight up, in blocks.
     */
    private static final float[][][] GLYPHS = {
            {
                    {-0.18F, 0.08F, 0.0F, 0.27F},
                    {0.0F, 0.27F, 0.18F, 0.08F},
                    {0.0F, 0.27F, 0.0F, -0.24F},
                    {-0.13F, -0.08F, 0.0F, -0.24F},
                    {0.0F, -0.24F, 0.13F, -0.08F}
            },
            {
                    {-0.18F, 0.0F, 0.0F, 0.24F},
                    {0.0F, 0.24F, 0.18F, 0.0F},
                    {0.18F, 0.0F, 0.0F, -0.24F},
                    {0.0F, -0.24F, -0.18F, 0.0F},
                    {0.0F, 0.24F, 0.0F, -0.24F}
            },
            {
                    {-0.13F, 0.25F, 0.1F, 0.09F},
                    {0.1F, 0.09F, -0.05F, -0.02F},
                    {-0.05F, -0.02F, 0.14F, -0.24F},
                    {-0.15F, 0.13F, 0.04F, 0.13F}
            }
    };

    private TripRuneRenderer() {
    }

    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        ClientTripVisualState.VisualFrame frame = ClientTripVisualState.frame(event.getPartialTick());
        if (frame.trips().isEmpty()) {
            return;
        }
        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        RenderType renderType = RenderType.m_110502_();
        // One consumer serves every trip this frame, so all crowns share one batch of the same
        // render type.
        VertexConsumer consumer = buffers.m_6299_(renderType);
        for (ClientTripVisualState.TripVisual trip : frame.trips()) {
            Entity target = minecraft.f_91073_.m_6815_(trip.targetEntityId());
            // Targets the client cannot resolve, or whose m_213877_ check is true, are skipped
            // without touching the pose stack.
            if (target != null && !target.m_213877_()) {
                renderCrown(event, camera, poseStack, consumer, target, trip, frame.time());
            }
        }
        // Only this render type's batch is ended, after every crown has been queued.
        buffers.m_109912_(renderType);
    }

    private static void renderCrown(RenderLevelStageEvent event, Camera camera, PoseStack poseStack,
                                    VertexConsumer consumer, Entity target, ClientTripVisualState.TripVisual trip, double time) {
        double age = time - trip.startTick();
        float alpha = alpha(age, trip.durationTicks());
        if (alpha <= 0.001F) {
            return;
        }
        // Flare starts at 1.2 and shrinks linearly to 1.0 by age 6; pulse then swings the size
        // between 0.9 and 1.0.
        float flare = 1.0F + 0.2F * (1.0F - Mth.m_14036_((float) age / 6.0F, 0.0F, 1.0F));
        float pulse = 0.9F + 0.1F * Mth.m_14031_((float) (age * 0.42D));
        float scale = flare * pulse;
        // Wider targets get a wider ring: width 0.6 gives 0.632, and width 3 gives 0.92, which is
        // clamped to 0.9.
        double radius = Mth.m_14008_(0.56D + target.m_20205_() * 0.12D, 0.56D, 0.9D);
        double rotation = TAU * time / ROTATION_PERIOD_TICKS;
        // A vertical bob of at most 0.035 blocks, driven by trip age so each crown bobs from its
        // own start.
        double bob = 0.035D * Math.sin(age * 0.35D);
        Vec3 position = target.m_20318_(event.getPartialTick());
        Vec3 cameraPosition = camera.m_90583_();
        poseStack.m_85836_();
        // Centers the ring 0.3 blocks above the target's top plus the bob, relative to the camera,
        // because the pose stack is camera-relative.
        poseStack.m_85837_(
                position.f_82479_ - cameraPosition.f_82479_,
                position.f_82480_ + target.m_20206_() + 0.3D + bob - cameraPosition.f_82480_,
                position.f_82481_ - cameraPosition.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        for (int index = 0; index < RUNE_COUNT; index++) {
            // Runes are spaced one third of a turn apart; the tangent is the derivative of (cos,
            // sin), so glyph u runs along the ring and the glyph faces outward.
            double angle = rotation + TAU * index / RUNE_COUNT;
            double centerX = Math.cos(angle) * radius;
            double centerZ = Math.sin(angle) * radius;
            double tangentX = -Math.sin(angle);
            double tangentZ = Math.cos(angle);
            float[][] glyph = GLYPHS[index];
            for (float[] segment : glyph) {
                // Three passes per segment: a wide faint glow, a medium halo and a narrow
                // near-opaque core, drawn in that order so the core ends up on top.
                drawSegment(consumer, matrix, centerX, centerZ, tangentX, tangentZ, segment,
                        0.080F * scale, GOLD_RED, GOLD_GREEN, GOLD_BLUE, alpha * 0.10F);
                drawSegment(consumer, matrix, centerX, centerZ, tangentX, tangentZ, segment,
                        0.045F * scale, 255, 217, 115, alpha * 0.24F);
                drawSegment(consumer, matrix, centerX, centerZ, tangentX, tangentZ, segment,
                        0.018F * scale, 255, 237, 168, alpha * 0.96F);
            }
        }
        poseStack.m_85849_();
    }

    private static void drawSegment(VertexConsumer consumer, Matrix4f matrix, double centerX, double centerZ,
                                    double tangentX, double tangentZ, float[] segment, float width,
                                    int red, int green, int blue, float alpha) {
        float u0 = segment[0];
        float v0 = segment[1];
        float u1 = segment[2];
        float v1 = segment[3];
        float du = u1 - u0;
        float dv = v1 - v0;
        // Scaling (-dv, du) by the inverse length gives a unit normal to the segment; multiplying
        // by half the width sets the quad's half-thickness.
        float inverseLength = Mth.m_264536_(du * du + dv * dv);
        // For the vertical stroke (0, 0.27) → (0, -0.24), du is 0, so the offset is purely along u
        // and the quad spans ±width/2 sideways.
        float offsetU = -dv * inverseLength * width * 0.5F;
        float offsetV = du * inverseLength * width * 0.5F;
        int packedAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        // The four corners are emitted in order around the rectangle: start side, then end side,
        // crossing back.
        vertex(consumer, matrix, centerX, centerZ, tangentX, tangentZ, u0 + offsetU, v0 + offsetV, red, green, blue, packedAlpha);
        vertex(consumer, matrix, centerX, centerZ, tangentX, tangentZ, u0 - offsetU, v0 - offsetV, red, green, blue, packedAlpha);
        vertex(consumer, matrix, centerX, centerZ, tangentX, tangentZ, u1 - offsetU, v1 - offsetV, red, green, blue, packedAlpha);
        vertex(consumer, matrix, centerX, centerZ, tangentX, tangentZ, u1 + offsetU, v1 + offsetV, red, green, blue, packedAlpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, double centerX, double centerZ,
                               double tangentX, double tangentZ, float u, float v, int red, int green, int blue, int alpha) {
        // Glyph u becomes a horizontal step along the tangent from the rune center, and v is used
        // directly as height above the ring's origin.
        consumer.m_252986_(matrix, (float) (centerX + tangentX * u), v, (float) (centerZ + tangentZ * u))
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
    }

    /**
     * Example with duration 40: age 2 gives fadeIn 0.5 × fadeOut 1 × impact 1.12 = 0.56, and age
     * 36 gives fadeOut smoothStep(0.5) = 0.5. Age at or past the duration gives 0.
     */
    static float alpha(double age, int durationTicks) {
        float fadeIn = smoothStep((float) (age / FADE_IN_TICKS));
        float fadeOut = smoothStep((float) ((durationTicks - age) / FADE_OUT_TICKS));
        // Between ages 4 and 6 fadeIn is already 1 and the impact is above 1, so the final clamp
        // holds alpha at 1 there.
        float impact = 1.0F + 0.18F * (1.0F - Mth.m_14036_((float) age / 6.0F, 0.0F, 1.0F));
        return Mth.m_14036_(fadeIn * fadeOut * impact, 0.0F, 1.0F);
    }

    private static float smoothStep(float value) {
        float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
        // Smoothstep 3t² - 2t³ on the clamped input gives zero slope at both ends, so fades start
        // and stop without a visible jump.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }
}
