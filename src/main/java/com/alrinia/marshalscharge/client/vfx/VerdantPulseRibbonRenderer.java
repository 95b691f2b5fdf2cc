/*
 * Draws three spiral ribbons that wind up around each entity reported by the client verdant pulse
 * state, in the after-translucent-blocks stage. render resolves each pulse's target, skips targets
 * that fail the entity checks, and calls renderPulse on a single shared consumer. renderPulse
 * turns the pulse's age into an alpha and a reveal fraction, then calls renderRibbonSet.
 * renderRibbonSet derives each trail's phase, winding direction and radius from the pulse's visual
 * seed via mix. So a given seed always yields the same three spirals. Each trail is a helix cut
 * into quads that grows upward as reveal rises, drawn in three layered widths and tapered at its
 * foot and growing head.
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

final class VerdantPulseRibbonRenderer {
    static final int TRAIL_COUNT = 3;
    static final int SEGMENTS_PER_TURN = 24;
    /**
     * Equals SEGMENTS_PER_TURN × TURNS (24 × 3). helixPoint winds by TURNS, while renderTrail
     * divides by TOTAL_SEGMENTS, so each turn gets 24 quads only while that product holds.
     */
    static final int TOTAL_SEGMENTS = 72;
    static final double TURNS = 3.0D;
    static final double MIN_RADIUS = 0.56D;
    /**
     * The ribbons finish growing at 62% of the pulse's duration and stay fully grown while it
     * fades.
     */
    static final double REVEAL_FRACTION = 0.62D;

    /**
     * The same palette is passed for all three trails of a verdant pulse.
     */
    static final RibbonPalette VERDANT_PALETTE = new RibbonPalette(0x168B36, 0x57F255, 0xD5FF8A);

    private static final double TAU = Math.PI * 2.0D;

    private VerdantPulseRibbonRenderer() {
    }

    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        ClientVerdantPulseVisualState.VisualFrame frame = ClientVerdantPulseVisualState.frame(event.getPartialTick());
        if (frame.pulses().isEmpty()) {
            return;
        }
        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        RenderType renderType = RenderType.m_110502_();
        VertexConsumer consumer = buffers.m_6299_(renderType);
        for (ClientVerdantPulseVisualState.PulseVisual pulse : frame.pulses()) {
            Entity target = minecraft.f_91073_.m_6815_(pulse.targetEntityId());
            // Besides resolving, the target must have m_213877_ false and m_6084_ true, or its
            // pulse is skipped this frame.
            if (target != null && !target.m_213877_() && target.m_6084_()) {
                renderPulse(event, camera, poseStack, consumer, target, pulse, frame.time());
            }
        }
        buffers.m_109912_(renderType);
    }

    private static void renderPulse(RenderLevelStageEvent event, Camera camera, PoseStack poseStack,
                                    VertexConsumer consumer, Entity target,
                                    ClientVerdantPulseVisualState.PulseVisual pulse, double time) {
        double age = time - pulse.startTick();
        float alpha = alpha(age, pulse.durationTicks());
        double reveal = revealProgress(age, pulse.durationTicks());
        if (alpha <= 0.001F || reveal <= 0.001D) {
            return;
        }
        Vec3 position = target.m_20318_(event.getPartialTick());
        Vec3 cameraPosition = camera.m_90583_();
        // The spiral climbs at least 1.65 blocks: height 1.8 gives 1.854, while height 0.9 falls
        // back to 1.65.
        double height = Math.max(1.65D, target.m_20206_() * 1.03D);
        poseStack.m_85836_();
        // Translates only to the target's feet, relative to the camera; the helix adds its own
        // height.
        poseStack.m_85837_(
                position.f_82479_ - cameraPosition.f_82479_,
                position.f_82480_ - cameraPosition.f_82480_,
                position.f_82481_ - cameraPosition.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        renderRibbonSet(consumer, matrix, reveal, target.m_20205_(), height, pulse.visualSeed(), alpha,
                new RibbonPalette[]{VERDANT_PALETTE, VERDANT_PALETTE, VERDANT_PALETTE});
        poseStack.m_85849_();
    }

    static void renderRibbonSet(VertexConsumer consumer, Matrix4f matrix, double reveal, float targetWidth,
                                double height, long visualSeed, float alpha, RibbonPalette[] palettes) {
        // Exactly one palette per trail is required, and any other length fails fast instead of
        // reading past the array.
        if (palettes.length != TRAIL_COUNT) {
            throw new IllegalArgumentException("Expected 3 ribbon palettes");
        }
        for (int trail = 0; trail < TRAIL_COUNT; trail++) {
            RibbonPalette palette = palettes[trail];
            // Phase, direction and radius each read different bits of the same mixed value for
            // this trail.
            double phase = phase(visualSeed, trail);
            int direction = direction(visualSeed, trail);
            double radius = radius(targetWidth, visualSeed, trail);
            // Three passes per trail, widest and faintest first, so the opaque core lands on top
            // of the glow.
            renderTrail(consumer, matrix, reveal, phase, direction, radius, height, 0.170D, palette.outerRgb(), alpha * 0.18F);
            renderTrail(consumer, matrix, reveal, phase, direction, radius, height, 0.095D, palette.bodyRgb(), alpha * 0.48F);
            renderTrail(consumer, matrix, reveal, phase, direction, radius, height, 0.036D, palette.coreRgb(), alpha * 0.96F);
        }
    }

    private static void renderTrail(VertexConsumer consumer, Matrix4f matrix, double reveal, double phase,
                                    int direction, double radius, double height, double width, int rgb,
                                    float alpha) {
        // At least one segment is always attempted; for example, reveal 0.51 gives ceil(36.72) =
        // 37 segments.
        int visibleSegments = Math.max(1, (int) Math.ceil(TOTAL_SEGMENTS * reveal));
        // The unrounded head position lets the taper shrink smoothly as the head moves within a
        // segment.
        double exactHead = TOTAL_SEGMENTS * reveal;
        int packedAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        for (int segment = 0; segment < visibleSegments; segment++) {
            double startProgress = segment / (double) TOTAL_SEGMENTS;
            // The last visible segment ends exactly at reveal, so it grows gradually instead of
            // popping in whole.
            double endProgress = Math.min(reveal, (segment + 1.0D) / TOTAL_SEGMENTS);
            // Skips an empty segment, which happens when reveal rounds to zero length at the
            // start.
            if (endProgress <= startProgress) {
                continue;
            }
            Vec3 point0 = helixPoint(startProgress, phase, direction, radius, height);
            Vec3 point1 = helixPoint(endProgress, phase, direction, radius, height);
            // Taper is sampled at both ends of the segment, so each quad narrows continuously
            // along the ribbon.
            double taper0 = taper(segment, exactHead);
            double taper1 = taper(segment + 1.0D, exactHead);
            double half0 = width * 0.5D * taper0;
            double half1 = width * 0.5D * taper1;
            // Width is applied vertically, so each quad is an upright strip between the two helix
            // points; corners go bottom-start, bottom-end, top-end, top-start.
            vertex(consumer, matrix, point0.f_82479_, point0.f_82480_ - half0, point0.f_82481_, rgb, packedAlpha);
            vertex(consumer, matrix, point1.f_82479_, point1.f_82480_ - half1, point1.f_82481_, rgb, packedAlpha);
            vertex(consumer, matrix, point1.f_82479_, point1.f_82480_ + half1, point1.f_82481_, rgb, packedAlpha);
            vertex(consumer, matrix, point0.f_82479_, point0.f_82480_ + half0, point0.f_82481_, rgb, packedAlpha);
        }
    }

    static Vec3 helixPoint(double progress, double phase, int direction, double radius, double height) {
        double clamped = Mth.m_14008_(progress, 0.0D, 1.0D);
        // Progress 0 to 1 sweeps three full turns, clockwise or counter-clockwise depending on
        // direction, starting at the trail's phase.
        double angle = phase + direction * TAU * TURNS * clamped;
        // The radius breathes between 94% and 100% of its base, with two wobble cycles along the
        // spiral, offset by the phase.
        double organicRadius = radius * (0.94D + 0.06D * Math.sin(phase + clamped * TAU * 2.0D));
        // The height rises linearly from 0.04 above the feet to 0.04 + height at the top.
        return new Vec3(
                Math.cos(angle) * organicRadius,
                0.04D + clamped * height,
                Math.sin(angle) * organicRadius);
    }

    /**
     * Fades in over the first 3 ticks and fades out over the last 18% of the duration. For
     * example, with duration 50 the fade-out runs from tick 41 over 9 ticks, and age 45.5 gives
     * 0.5.
     */
    static float alpha(double age, int durationTicks) {
        double fadeIn = smoothStep(Mth.m_14008_(age / 3.0D, 0.0D, 1.0D));
        double fadeStart = durationTicks * 0.82D;
        // The Math.max keeps the fade length at least 1 tick, so very short durations do not
        // divide by zero.
        double fadeOut = 1.0D - smoothStep(Mth.m_14008_((age - fadeStart) / Math.max(1.0D, durationTicks - fadeStart), 0.0D, 1.0D));
        return (float) Mth.m_14008_(fadeIn * fadeOut, 0.0D, 1.0D);
    }

    static double revealProgress(double age, int durationTicks) {
        // With duration 50 the reveal completes at tick 31, and age 15.5 gives smoothStep(0.5) =
        // 0.5.
        return smoothStep(Mth.m_14008_(age / Math.max(1.0D, durationTicks * REVEAL_FRACTION), 0.0D, 1.0D));
    }

    static int direction(long seed, int trail) {
        // The lowest bit of the mixed value picks the winding: 0 gives +1, 1 gives -1.
        return (mix(seed, trail) & 1L) == 0L ? 1 : -1;
    }

    static double phase(long seed, int trail) {
        // Sixteen bits starting at bit 12 map to an angle from 0 to 2π inclusive.
        long bits = mix(seed, trail) >>> 12;
        return ((bits & 0xFFFFL) / 65535.0D) * TAU;
    }

    static double radius(float targetWidth, long seed, int trail) {
        // Eight bits starting at bit 28 add 0–0.055 blocks of variation.
        double variation = (((mix(seed, trail) >>> 28) & 0xFFL) / 255.0D) * 0.055D;
        // The base radius is at least 0.56, grows with width × 0.88, and steps out 0.08 per trail.
        // Because 0.08 exceeds the largest variation, base radii always increase with trail index;
        // width 0.6 gives 0.56, 0.64 and 0.72 before variation.
        return Math.max(MIN_RADIUS, targetWidth * 0.88D) + trail * 0.080D + variation;
    }

    private static double taper(double segmentPosition, double exactHead) {
        // The foot widens from 12% at segment 0 to full width by segment 4, and the head narrows
        // over its last 5 segments down to an 8% floor. With the head at 36, position 34 gives 0.4
        // and position 35 gives 0.2.
        double foot = Mth.m_14008_(segmentPosition / 4.0D, 0.12D, 1.0D);
        double head = Mth.m_14008_((exactHead - segmentPosition) / 5.0D, 0.08D, 1.0D);
        return Math.min(foot, head);
    }

    // Scrambles the seed per trail so each ribbon gets its own phase, direction and radius.
    private static long mix(long seed, int trail) {
        // Trail 0 XORs in zero, so its value comes from the seed alone; the other trails first XOR
        // in a multiple of their index.
        long value = seed ^ ((long) trail * -3335678366873096957L);
        value ^= (value >>> 30);
        value *= -4658895280553007687L;
        value ^= (value >>> 27);
        value *= -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    /**
     * This takes no clamp of its own, and every caller clamps its input to 0–1 first.
     */
    private static double smoothStep(double value) {
        return value * value * (3.0D - 2.0D * value);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, double x, double y, double z,
                               int rgb, int alpha) {
        consumer.m_252986_(matrix, (float) x, (float) y, (float) z)
                .m_6122_((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha)
                .m_5752_();
    }

    /**
     * Three colors for one trail: outerRgb for the widest faint pass, bodyRgb for the middle pass
     * and coreRgb for the narrow opaque pass.
     */
    record RibbonPalette(int outerRgb, int bodyRgb, int coreRgb) {
    }
}
