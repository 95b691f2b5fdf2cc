/*
 * Draws the client-side look of each active fury listed by ClientDesperateFuryVisualState.
 * tickParticles spawns rising crimson dust around each entity. render draws a shell of ribbons and
 * outward cracks while an activating fury is still inside its immunity window. Both walk the same
 * fury list, skip entities that are null or fail the two liveness checks, and measure age as frame
 * time minus the fury's start tick. The shell's size, opacity and crack growth come from
 * shellRadius, shellAlpha and fractureProgress, which map age over the immunity length onto eased
 * 0-to-1 curves.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class DesperateFuryVisualRenderer {
    static final int SHELL_SEGMENTS = 56;
    static final double BASE_SHELL_RADIUS = 0.78D;
    static final int DARK_CRIMSON = 0x630914;
    static final int BRIGHT_CRIMSON = 0xF02B3E;
    static final int HOT_CRIMSON = 0xFF7A80;
    /**
     * A fury adds a bright dust mote only on every third whole tick; emitBloodBoil offsets that
     * cycle per entity.
     */
    static final int BRIGHT_EMISSION_INTERVAL = 3;
    /**
     * Length in ticks of the opening burst of hot sparks, and also the divisor that turns age into
     * surge progress.
     */
    static final int OPENING_SURGE_TICKS = 20;

    private static final double TAU = Math.PI * 2.0D;
    /**
     * Dust colours are RGB fractions in 0..1 plus a scale; the dark dust is the largest and the
     * hot dust the smallest.
     */
    private static final DustParticleOptions DARK_BOIL_DUST =
            new DustParticleOptions(new Vector3f(0.390F, 0.035F, 0.075F), 0.78F);
    private static final DustParticleOptions BRIGHT_BOIL_DUST =
            new DustParticleOptions(new Vector3f(0.940F, 0.170F, 0.240F), 0.64F);
    private static final DustParticleOptions HOT_BOIL_DUST =
            new DustParticleOptions(new Vector3f(1.000F, 0.480F, 0.500F), 0.54F);

    private DesperateFuryVisualRenderer() {
    }

    /**
     * Returns at once when the level field is null or m_91104_ reports true; partial tick 0 keeps
     * age on whole frame time.
     */
    static void tickParticles() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.m_91104_()) {
            return;
        }

        ClientDesperateFuryVisualState.VisualFrame frame = ClientDesperateFuryVisualState.frame(0.0F);
        for (ClientDesperateFuryVisualState.FuryVisual fury : frame.furies()) {
            Entity entity = minecraft.f_91073_.m_6815_(fury.entityId());
            if (entity == null || entity.m_213877_() || !entity.m_6084_()) {
                continue;
            }

            double age = frame.time() - fury.startTick();
            float intensity = ClientDesperateFuryVisualState.intensity(fury, frame.time());
            // Furies whose intensity has dropped to 0.01 or less emit nothing.
            if (intensity <= 0.01F) {
                continue;
            }

            emitBloodBoil(minecraft, entity, age, intensity);
        }
    }

    static void render(RenderLevelStageEvent event) {
        // Drawing happens only at the AFTER_TRANSLUCENT_BLOCKS stage; every other stage returns at
        // once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        ClientDesperateFuryVisualState.VisualFrame frame =
                ClientDesperateFuryVisualState.frame(event.getPartialTick());
        if (frame.furies().isEmpty()) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        MultiBufferSource.BufferSource buffers =
                minecraft.m_91269_().m_110104_();
        RenderType shellType = RenderType.m_110502_();
        // One consumer serves every fury's shell, and m_109912_ is called with the same render
        // type only after all shells are written.
        VertexConsumer shellConsumer = buffers.m_6299_(shellType);

        for (ClientDesperateFuryVisualState.FuryVisual fury : frame.furies()) {
            Entity entity = minecraft.f_91073_.m_6815_(fury.entityId());
            if (entity == null || entity.m_213877_() || !entity.m_6084_()) {
                continue;
            }

            double age = frame.time() - fury.startTick();
            Vec3 position = entity.m_20318_(event.getPartialTick());
            Vec3 cameraPosition = camera.m_90583_();

            poseStack.m_85836_();
            // Translating by entity position minus camera position puts shell vertices relative to
            // the entity; m_85849_ undoes this before the next fury.
            poseStack.m_85837_(
                    position.f_82479_ - cameraPosition.f_82479_,
                    position.f_82480_ - cameraPosition.f_82480_,
                    position.f_82481_ - cameraPosition.f_82481_);
            // The shell appears only for activating furies and only until age reaches
            // immunityTicks, while dust keeps coming from tickParticles.
            if (fury.playActivation() && age < fury.immunityTicks()) {
                renderImmunityShell(poseStack.m_85850_().m_252922_(), shellConsumer, age, fury.immunityTicks());
            }
            poseStack.m_85849_();
        }

        buffers.m_109912_(shellType);
    }

    /**
     * Each call emits one dark mote, every third tick adds a bright mote, and even ticks in the
     * first 20 add three hot sparks; the m_19879_ value offsets every phase so separate entities
     * do not move in step.
     */
    private static void emitBloodBoil(Minecraft minecraft, Entity entity, double age, float intensity) {
        long wholeTick = (long) age;
        // bodyHeight is 0.86 of m_20206_ clamped to 0.9..1.65; a value of 1.8 gives 1.548.
        double bodyHeight = Math.min(1.65D, Math.max(0.9D, entity.m_20206_() * 0.86D));
        // rise cycles through 29 steps and divides by 28, so it spans exactly 0 to 1; for
        // wholeTick 10 and m_19879_ 4, (50 + 12) mod 29 = 4, giving about 0.143, and floorMod
        // keeps it non-negative.
        double rise = Math.floorMod(wholeTick * 5L + entity.m_19879_() * 3L, 29L) / 28.0D;
        double angle = age * 0.49D + entity.m_19879_() * 0.73D;
        // The orbit radius wobbles between 0.145 and 0.255 around the entity.
        double radius = 0.20D + 0.055D * Math.sin(age * 0.41D + entity.m_19879_());
        double y = entity.m_20186_() + 0.16D + rise * bodyHeight;

        // The horizontal velocity (-sin, cos) is tangent to the orbit, so motes swirl around the
        // body and rise faster as intensity grows.
        minecraft.f_91073_.m_7106_(
                DARK_BOIL_DUST,
                entity.m_20185_() + Math.cos(angle) * radius,
                y,
                entity.m_20189_() + Math.sin(angle) * radius,
                -0.006D * Math.sin(angle),
                0.014D + 0.006D * intensity,
                0.006D * Math.cos(angle));

        if (Math.floorMod(wholeTick + entity.m_19879_(), BRIGHT_EMISSION_INTERVAL) == 0L) {
            // Bright motes orbit the opposite way at a fixed radius of 0.27 with their own 31-step
            // rise cycle, and drift radially outward.
            double brightAngle = -age * 0.57D + entity.m_19879_() * 1.13D;
            double brightRise = Math.floorMod(wholeTick * 7L + entity.m_19879_(), 31L) / 30.0D;
            minecraft.f_91073_.m_7106_(
                    BRIGHT_BOIL_DUST,
                    entity.m_20185_() + Math.cos(brightAngle) * 0.27D,
                    entity.m_20186_() + 0.20D + brightRise * bodyHeight,
                    entity.m_20189_() + Math.sin(brightAngle) * 0.27D,
                    0.007D * Math.cos(brightAngle),
                    0.020D + 0.008D * intensity,
                    0.007D * Math.sin(brightAngle));
        }

        // Extra burst of hot sparks during the first ticks of the effect
        if (age < OPENING_SURGE_TICKS && wholeTick % 2L == 0L) {
            // surgeProgress is age over 20; at age 10 the sparks sit at radius 0.16 + 0.5 × 0.42 =
            // 0.37 and height 0.24 + 0.36 × bodyHeight.
            double surgeProgress = Mth.m_14008_(age / OPENING_SURGE_TICKS, 0.0D, 1.0D);
            double surgeRadius = 0.16D + surgeProgress * 0.42D;
            double surgeY = entity.m_20186_() + 0.24D + surgeProgress * bodyHeight * 0.72D;
            for (int spark = 0; spark < 3; spark++) {
                // Three sparks 120 degrees apart follow the dark mote's angle and are pushed
                // outward at 0.012.
                double surgeAngle = angle + TAU * spark / 3.0D;
                minecraft.f_91073_.m_7106_(
                        HOT_BOIL_DUST,
                        entity.m_20185_() + Math.cos(surgeAngle) * surgeRadius,
                        surgeY,
                        entity.m_20189_() + Math.sin(surgeAngle) * surgeRadius,
                        0.012D * Math.cos(surgeAngle),
                        0.025D,
                        0.012D * Math.sin(surgeAngle));
            }
        }
    }

    /**
     * Builds the shell from three latitude rings, four turning meridians and, late in the window,
     * six cracks, all sharing one alpha packed to 0..255; alpha 0.72 gives round(183.6) = 184.
     */
    private static void renderImmunityShell(
            Matrix4f matrix,
            VertexConsumer consumer,
            double age,
            int immunityTicks) {
        float alpha = shellAlpha(age, immunityTicks);
        // Alpha is zero at age 0 and at immunityTicks, so no vertices are written at either end.
        if (alpha <= 0.001F) {
            return;
        }

        double radius = shellRadius(age, immunityTicks);
        int packedAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        // The shell centre sits 0.95 above the entity's position.
        double centerY = 0.95D;

        for (int latitude = -1; latitude <= 1; latitude++) {
            // Latitudes -1, 0 and 1 give about -32.7, 0 and 32.7 degrees, so the outer rings
            // shrink to about 0.84 of the radius.
            double latitudeAngle = latitude * Math.PI / 5.5D;
            double ringRadius = radius * Math.cos(latitudeAngle);
            double y = centerY + radius * Math.sin(latitudeAngle);
            renderHorizontalRibbon(consumer, matrix, ringRadius, y, 0.018D, age, packedAlpha);
        }

        for (int meridian = 0; meridian < 4; meridian++) {
            // The four meridians are 90 degrees apart and turn at 0.018 rad per tick, matching the
            // rings' spin.
            renderVerticalRibbon(consumer, matrix, radius, centerY,
                    meridian * TAU / 4.0D + age * 0.018D, packedAlpha);
        }

        float fracture = fractureProgress(age, immunityTicks);
        if (fracture > 0.001F) {
            renderFractures(consumer, matrix, radius, centerY, age, fracture, packedAlpha);
        }
    }

    /**
     * Draws a ring as 56 quads with a dark lower edge and a bright upper edge; the wobble at one
     * segment's end uses the same formula as the next segment's start, so neighbouring quads meet
     * without gaps.
     */
    private static void renderHorizontalRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            double radius,
            double y,
            double halfHeight,
            double age,
            int alpha) {
        for (int segment = 0; segment < SHELL_SEGMENTS; segment++) {
            double a0 = TAU * segment / SHELL_SEGMENTS + age * 0.018D;
            double a1 = TAU * (segment + 1) / SHELL_SEGMENTS + age * 0.018D;
            double wobble0 = 0.008D * Math.sin(segment * 1.73D + age * 0.7D);
            double wobble1 = 0.008D * Math.sin((segment + 1) * 1.73D + age * 0.7D);

            float x0 = (float) (Math.cos(a0) * (radius + wobble0));
            float z0 = (float) (Math.sin(a0) * (radius + wobble0));
            float x1 = (float) (Math.cos(a1) * (radius + wobble1));
            float z1 = (float) (Math.sin(a1) * (radius + wobble1));
            shellVertex(consumer, matrix, x0, (float) (y - halfHeight), z0, DARK_CRIMSON, alpha);
            shellVertex(consumer, matrix, x1, (float) (y - halfHeight), z1, DARK_CRIMSON, alpha);
            shellVertex(consumer, matrix, x1, (float) (y + halfHeight), z1, BRIGHT_CRIMSON, alpha);
            shellVertex(consumer, matrix, x0, (float) (y + halfHeight), z0, BRIGHT_CRIMSON, alpha);
        }
    }

    /**
     * Draws a half circle from the bottom pole to the top pole in 28 quads, widened 0.018 either
     * side along the horizontal tangent (-sin, cos) of the longitude, dark on one side and hot on
     * the other.
     */
    private static void renderVerticalRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            double radius,
            double centerY,
            double longitude,
            int alpha) {
        int segments = 28;
        double halfWidth = 0.018D;

        for (int segment = 0; segment < segments; segment++) {
            double v0 = -Math.PI / 2.0D + Math.PI * segment / segments;
            double v1 = -Math.PI / 2.0D + Math.PI * (segment + 1) / segments;
            double radial0 = radius * Math.cos(v0);
            double radial1 = radius * Math.cos(v1);

            float x0 = (float) (Math.cos(longitude) * radial0);
            float z0 = (float) (Math.sin(longitude) * radial0);
            float x1 = (float) (Math.cos(longitude) * radial1);
            float z1 = (float) (Math.sin(longitude) * radial1);
            float tangentX = (float) (-Math.sin(longitude) * halfWidth);
            float tangentZ = (float) (Math.cos(longitude) * halfWidth);
            float y0 = (float) (centerY + radius * Math.sin(v0));
            float y1 = (float) (centerY + radius * Math.sin(v1));

            shellVertex(consumer, matrix, x0 - tangentX, y0, z0 - tangentZ, DARK_CRIMSON, alpha);
            shellVertex(consumer, matrix, x1 - tangentX, y1, z1 - tangentZ, DARK_CRIMSON, alpha);
            shellVertex(consumer, matrix, x1 + tangentX, y1, z1 + tangentZ, HOT_CRIMSON, alpha);
            shellVertex(consumer, matrix, x0 + tangentX, y0, z0 + tangentZ, HOT_CRIMSON, alpha);
        }
    }

    /**
     * Draws six cracks 60 degrees apart at three heights chosen by crack % 3 (centerY -0.48,
     * centerY, centerY +0.48); each starts inside the shell at 0.78 to 0.86 of the radius and ends
     * past it by fracture × 0.24 to 0.48, bent sideways and upward by 0.08 × sin(crack).
     */
    private static void renderFractures(
            VertexConsumer consumer,
            Matrix4f matrix,
            double radius,
            double centerY,
            double age,
            float fracture,
            int alpha) {
        // Crack opacity rises from 45% to 100% of the shell alpha as fracture goes from 0 to 1.
        int fractureAlpha = Mth.m_14045_(Math.round(alpha * (0.45F + 0.55F * fracture)), 0, 255);
        for (int crack = 0; crack < 6; crack++) {
            double angle = TAU * crack / 6.0D + age * 0.025D;
            double y = centerY - 0.48D + (crack % 3) * 0.48D;
            double start = radius * (0.78D + 0.04D * (crack % 3));
            double end = radius + fracture * (0.24D + 0.08D * (crack % 4));
            float sx = (float) (Math.cos(angle) * start);
            float sz = (float) (Math.sin(angle) * start);
            float ex = (float) (Math.cos(angle + 0.08D * Math.sin(crack)) * end);
            float ez = (float) (Math.sin(angle + 0.08D * Math.sin(crack)) * end);
            float widthX = (float) (-Math.sin(angle) * 0.022D);
            float widthZ = (float) (Math.cos(angle) * 0.022D);
            shellVertex(consumer, matrix, sx - widthX, (float) y, sz - widthZ, BRIGHT_CRIMSON, fractureAlpha);
            shellVertex(consumer, matrix, ex - widthX, (float) (y + 0.08D * Math.sin(crack)), ez - widthZ,
                    HOT_CRIMSON, fractureAlpha);
            shellVertex(consumer, matrix, ex + widthX, (float) (y + 0.08D * Math.sin(crack)), ez + widthZ,
                    HOT_CRIMSON, fractureAlpha);
            shellVertex(consumer, matrix, sx + widthX, (float) y, sz + widthZ, BRIGHT_CRIMSON, fractureAlpha);
        }
    }

    private static void shellVertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            int rgb,
            int alpha) {
        // Unpacks 0xRRGGBB into 0..255 channels; BRIGHT_CRIMSON 0xF02B3E gives 240, 43, 62.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha)
                .m_5752_();
    }

    /**
     * The radius grows from 0.78 by up to 0.12 over the window and by up to 0.58 more as cracks
     * open, reaching 1.48 at the end; Math.max(1, ...) stops a zero or negative immunityTicks from
     * dividing by zero.
     */
    static double shellRadius(double age, int immunityTicks) {
        float progress = Mth.m_14036_((float) (age / Math.max(1, immunityTicks)), 0.0F, 1.0F);
        float fracture = fractureProgress(age, immunityTicks);
        return BASE_SHELL_RADIUS + 0.12D * smoothStep(progress) + 0.58D * fracture * fracture;
    }

    /**
     * Opacity eases in over the first 12% of the window, holds at 0.72, then eases out from 56% to
     * zero at 100%; with 50 immunity ticks, age 3 gives progress 0.06, snapIn 0.5 and alpha 0.36.
     */
    static float shellAlpha(double age, int immunityTicks) {
        float progress = Mth.m_14036_((float) (age / Math.max(1, immunityTicks)), 0.0F, 1.0F);
        float snapIn = smoothStep(progress / 0.12F);
        float fadeOut = 1.0F - smoothStep((progress - 0.56F) / 0.44F);
        return Mth.m_14036_(snapIn * fadeOut * 0.72F, 0.0F, 1.0F);
    }

    /**
     * Fracture stays at 0 until 52% of the window and eases to 1 at the end; progress 0.76 maps to
     * 0.5.
     */
    static float fractureProgress(double age, int immunityTicks) {
        float progress = Mth.m_14036_((float) (age / Math.max(1, immunityTicks)), 0.0F, 1.0F);
        return smoothStep((progress - 0.52F) / 0.48F);
    }

    /**
     * Applies the 3x² - 2x³ ease to an input clamped to 0..1, so the curve is flat at both ends;
     * 0.5 maps to 0.5.
     */
    private static float smoothStep(float value) {
        float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }
}
