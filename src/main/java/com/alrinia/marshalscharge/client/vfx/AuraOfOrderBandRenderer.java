/*
 * Draws aura bands after translucent blocks. For each aura in the current ClientAbilityVisualState
 * frame whose entity is loaded, it moves the pose to the bearer relative to the camera and emits
 * three bands and two halo rings per band. Each ring is built from quads around a circle. Band
 * constants set each ring's shape, colour and timing. transitionGain fades rings in or out,
 * vertexAlpha and vertexLight animate per vertex, and Desperate Fury intensity raises alpha,
 * brightness and rotation speed. Every render type used is flushed at the end.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws three independently animated energy belts around every active Aura of Order bearer. */
final class AuraOfOrderBandRenderer {
    static final double RADIUS = 2.25D;
    static final double GOLD_RADIUS = 2.15D;
    /**
     * Quads per ring; the last segment ends at u = 1, closing the circle.
     */
    static final int SEGMENTS = 160;
    /**
     * The texture repeats twice around the ring, putting seams at u = 0 and 0.5, which vertexAlpha
     * dims.
     */
    static final int TEXTURE_WRAPS = 2;
    static final double INNER_HALO_OFFSET = 0.035D;
    static final double OUTER_HALO_OFFSET = 0.08D;
    static final float INNER_HALO_ALPHA = 0.24F;
    static final float OUTER_HALO_ALPHA = 0.1F;
    /**
     * Fade-in length per band, counted after that band's activation delay.
     */
    static final int ACTIVATION_FADE_TICKS = 16;
    private static final double TAU = Math.PI * 2.0D;
    private static final ResourceLocation BLUE_TEXTURE = texture("aura_of_order_blue_band.png");
    private static final ResourceLocation GOLD_TEXTURE = texture("aura_of_order_gold_band.png");

    private AuraOfOrderBandRenderer() {
    }

    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        ClientAbilityVisualState.VisualFrame frame = ClientAbilityVisualState.frame(event.getPartialTick());
        // Nothing is drawn and no render types are fetched when no aura is present.
        if (frame.auras().isEmpty()) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        RenderType blueType = RenderType.m_234338_(BLUE_TEXTURE);
        RenderType goldType = RenderType.m_234338_(GOLD_TEXTURE);
        RenderType blueHaloType = RenderType.m_110436_(BLUE_TEXTURE, 0.0F, 0.0F);
        RenderType goldHaloType = RenderType.m_110436_(GOLD_TEXTURE, 0.0F, 0.0F);

        for (ClientAbilityVisualState.AuraVisual aura : frame.auras()) {
            Entity entity = minecraft.f_91073_.m_6815_(aura.entityId());
            // Skips bearers not loaded on the client or already removed.
            if (entity == null || entity.m_213877_()) {
                continue;
            }

            Vec3 entityPosition = entity.m_20318_(event.getPartialTick());
            Vec3 cameraPosition = camera.m_90583_();
            // Pushed and popped per aura so each translation starts from the camera-relative base
            // pose.
            poseStack.m_85836_();
            poseStack.m_85837_(
                    entityPosition.f_82479_ - cameraPosition.f_82479_,
                    entityPosition.f_82480_ - cameraPosition.f_82480_,
                    entityPosition.f_82481_ - cameraPosition.f_82481_);
            float fury = ClientDesperateFuryVisualState.intensity(aura.entityId(), frame.time());
            // Example: fury 1 gives alpha scale 1.32 and brightness bonus 0.26; fury 0 leaves both
            // neutral.
            float alphaScale = 1.0F + 0.32F * fury;
            float brightnessBonus = 0.26F * fury;
            renderBand(poseStack, buffers.m_6299_(goldType), Band.TOP_GOLD, aura, frame.time(), GOLD_RADIUS, alphaScale, brightnessBonus, fury);
            renderBand(poseStack, buffers.m_6299_(blueType), Band.BLUE, aura, frame.time(), RADIUS, alphaScale, brightnessBonus, fury);
            renderBand(poseStack, buffers.m_6299_(goldType), Band.BOTTOM_GOLD, aura, frame.time(), GOLD_RADIUS, alphaScale, brightnessBonus, fury);
            renderHalo(poseStack, buffers.m_6299_(goldHaloType), Band.TOP_GOLD, aura, frame.time(), fury);
            renderHalo(poseStack, buffers.m_6299_(blueHaloType), Band.BLUE, aura, frame.time(), fury);
            renderHalo(poseStack, buffers.m_6299_(goldHaloType), Band.BOTTOM_GOLD, aura, frame.time(), fury);
            poseStack.m_85849_();
        }

        // Each type is flushed here so this stage's geometry is drawn now, not left in the shared
        // buffer source.
        buffers.m_109912_(blueType);
        buffers.m_109912_(goldType);
        buffers.m_109912_(blueHaloType);
        buffers.m_109912_(goldHaloType);
    }

    private static void renderHalo(
            PoseStack poseStack,
            VertexConsumer consumer,
            Band band,
            ClientAbilityVisualState.AuraVisual aura,
            double time,
            float fury) {
        double radius = band == Band.BLUE ? RADIUS : GOLD_RADIUS;
        // Halos reuse the band's radius pushed outward; at fury 0 the inner ring gets alpha scale
        // 0.24 and bonus 0.18, the outer 0.10 and 0.30.
        renderBand(poseStack, consumer, band, aura, time,
                radius + INNER_HALO_OFFSET,
                INNER_HALO_ALPHA * (1.0F + 0.55F * fury),
                0.18F + 0.22F * fury,
                fury);
        renderBand(poseStack, consumer, band, aura, time,
                radius + OUTER_HALO_OFFSET,
                OUTER_HALO_ALPHA * (1.0F + 0.7F * fury),
                0.30F + 0.18F * fury,
                fury);
    }

    private static void renderBand(
            PoseStack poseStack,
            VertexConsumer consumer,
            Band band,
            ClientAbilityVisualState.AuraVisual aura,
            double time,
            double radius,
            float alphaScale,
            float brightnessBonus,
            float fury) {
        float transition = transitionGain(band, aura, time);
        // Bands that are effectively invisible, before their delay or at the end of a fade-out,
        // emit no geometry.
        if (transition <= 0.001F) {
            return;
        }

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        // Example: BLUE (period 600, direction +1) at time 150 with no fury turns by TAU*150/600 =
        // π/2; at fury 1 the period drops to about 226.4.
        double rotation = TAU * time / overchargedRotationPeriod(band.rotationPeriodTicks, fury) * band.direction;
        for (int segment = 0; segment < SEGMENTS; segment++) {
            // circleU runs 0 to 1 around the ring and drives the angle, texture U and the alpha
            // and light patterns, so neighbouring quads share edge values.
            double circleU0 = segment / (double) SEGMENTS;
            double circleU1 = (segment + 1) / (double) SEGMENTS;
            double angle0 = TAU * circleU0 + rotation;
            double angle1 = TAU * circleU1 + rotation;
            float x0 = (float)(Math.cos(angle0) * radius);
            float z0 = (float)(Math.sin(angle0) * radius);
            float x1 = (float)(Math.cos(angle1) * radius);
            float z1 = (float)(Math.sin(angle1) * radius);
            float alpha0 = vertexAlpha(band, circleU0, time, transition) * alphaScale;
            float alpha1 = vertexAlpha(band, circleU1, time, transition) * alphaScale;
            float light0 = vertexLight(band, circleU0, time, transition) + brightnessBonus;
            float light1 = vertexLight(band, circleU1, time, transition) + brightnessBonus;
            float textureU0 = (float)(circleU0 * TEXTURE_WRAPS);
            float textureU1 = (float)(circleU1 * TEXTURE_WRAPS);

            // Bottom-left, bottom-right, top-right, top-left form one quad; BOTTOM_GOLD swaps its
            // V values, flipping its texture vertically.
            vertex(consumer, matrix, normalMatrix, x0, band.bottomY, z0, band.red, band.green, band.blue, alpha0, textureU0, band.bottomV, light0, radius);
            vertex(consumer, matrix, normalMatrix, x1, band.bottomY, z1, band.red, band.green, band.blue, alpha1, textureU1, band.bottomV, light1, radius);
            vertex(consumer, matrix, normalMatrix, x1, band.topY, z1, band.red, band.green, band.blue, alpha1, textureU1, band.topV, light1, radius);
            vertex(consumer, matrix, normalMatrix, x0, band.topY, z0, band.red, band.green, band.blue, alpha0, textureU0, band.topV, light0, radius);
        }
    }

    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Matrix3f normalMatrix,
            float x,
            float y,
            float z,
            int red,
            int green,
            int blue,
            float alpha,
            float u,
            float v,
            float brightness,
            double radius) {
        // Brightness scales each colour channel and is clamped; e.g. 244 at 1.18 gives 288, stored
        // as 255.
        int shadedRed = Mth.m_14045_(Math.round(red * brightness), 0, 255);
        int shadedGreen = Mth.m_14045_(Math.round(green * brightness), 0, 255);
        int shadedBlue = Mth.m_14045_(Math.round(blue * brightness), 0, 255);
        // Dividing the circle point by the radius gives a unit horizontal normal pointing out from
        // the centre.
        float inverseRadius = (float)(1.0D / radius);
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(shadedRed, shadedGreen, shadedBlue, Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normalMatrix, x * inverseRadius, 0.0F, z * inverseRadius)
                .m_5752_();
    }

    static float transitionGain(Band band, ClientAbilityVisualState.AuraVisual aura, double time) {
        double age = time - aura.transitionTick();
        if (!aura.active()) {
            // A deactivated aura fades from 1 to 0 over DEACTIVATION_TICKS along a smoothstep
            // curve, the same for all bands.
            return 1.0F - smoothStep((float)(age / ClientAbilityVisualState.DEACTIVATION_TICKS));
        }
        if (!aura.animateActivation()) {
            return 1.0F;
        }
        // Example: BLUE (delay 6) at age 14 gives progress 0.5, smoothstep 0.5 and glow 1.28, so a
        // gain of 0.64; the delays 0, 6 and 12 stagger the three bands.
        float progress = Mth.m_14036_(
                (float)((age - band.activationDelayTicks) / ACTIVATION_FADE_TICKS),
                0.0F,
                1.0F);
        float fade = smoothStep(progress);
        // The sine peaks at 1.28 mid-fade and returns to 1 at the end, so the gain can briefly
        // exceed 1; vertexLight reads that excess.
        float briefGlow = 1.0F + 0.28F * Mth.m_14031_(progress * 3.1415927F);
        return fade * briefGlow;
    }

    static float vertexAlpha(Band band, double u, double time, float transition) {
        double traveling = positiveSine(TAU * (u * 1.7D - time / band.pulsePeriodTicks));
        double counter = positiveSine(TAU * (u * 2.3D + time / (band.pulsePeriodTicks * 1.41D)) + band.phase);
        // Glow stays between 0.32 and 1.0: a sharp wave travelling along the ring plus a sharper
        // counter-moving one shifted by the band's phase.
        double glow = 0.32D + 0.48D * Math.pow(traveling, 4.0D) + 0.20D * Math.pow(counter, 6.0D);
        double wrappedU = u * TEXTURE_WRAPS;
        double textureFraction = wrappedU - Math.floor(wrappedU);
        double seamDistance = Math.min(textureFraction, 1.0D - textureFraction);
        // Alpha falls to 0.30 of its value at a texture seam and is unchanged beyond 0.065 texture
        // widths away; e.g. u = 0.5 sits exactly on a seam.
        double seam = 0.30D + 0.70D * smoothStep((float)(seamDistance / 0.065D));
        return Mth.m_14036_((float)(band.baseAlpha * glow * seam * transition), 0.0F, 1.0F);
    }

    static float vertexLight(Band band, double u, double time, float transition) {
        // Raising to the eighth power narrows the sine into short bright spots.
        double spot = Math.pow(positiveSine(TAU * (u * 1.3D - time / (band.pulsePeriodTicks * 0.83D)) + band.phase), 8.0D);
        // Light is 0.88 plus up to 0.24 from spots and a small activation-overshoot term, capped
        // at 1.18; renderBand adds the bonus after this cap.
        return Mth.m_14036_(
                (float)(0.88D + 0.24D * spot + 0.08D * Math.max(0.0F, transition - 1.0F)),
                0.0F,
                1.18F);
    }

    static double overchargedRotationPeriod(double basePeriodTicks, float fury) {
        // Fury is clamped to 0..1, so rotation speeds up by at most 2.65 times.
        return basePeriodTicks / (1.0D + 1.65D * Mth.m_14036_(fury, 0.0F, 1.0F));
    }

    private static float smoothStep(float value) {
        float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
        // Cubic smoothstep 3x² − 2x³ on the clamped input, flat at both ends.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static double positiveSine(double radians) {
        return 0.5D + 0.5D * Math.sin(radians);
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("marshals_charge", "textures/effect/" + name);
    }

    enum Band {
        /**
         * Arguments: bottom and top height, bottom and top V, activation delay, rotation
         * direction, rotation and pulse periods in ticks, base alpha, RGB, pattern phase; the gold
         * bands turn opposite to the blue one.
         */
        TOP_GOLD(0.528F, 0.64F, 0.0F, 1.0F, 0, -1, 440.0D, 126.0D, 0.74F, 244, 197, 66, 0.8D),
        BLUE(0.16F, 0.60F, 0.0F, 1.0F, 6, 1, 600.0D, 162.0D, 0.68F, 71, 169, 255, 2.1D),
        BOTTOM_GOLD(0.12F, 0.232F, 1.0F, 0.0F, 12, -1, 520.0D, 147.0D, 0.74F, 244, 197, 66, 4.0D);

        /**
         * Heights are offsets from the bearer's interpolated position, in blocks.
         */
        final float bottomY;
        final float topY;
        final float bottomV;
        final float topV;
        final int activationDelayTicks;
        final int direction;
        final double rotationPeriodTicks;
        final double pulsePeriodTicks;
        final float baseAlpha;
        final int red;
        final int green;
        final int blue;
        final double phase;

        Band(float bottomY, float topY, float bottomV, float topV, int activationDelayTicks, int direction,
                double rotationPeriodTicks, double pulsePeriodTicks, float baseAlpha,
                int red, int green, int blue, double phase) {
            this.bottomY = bottomY;
            this.topY = topY;
            this.bottomV = bottomV;
            this.topV = topV;
            this.activationDelayTicks = activationDelayTicks;
            this.direction = direction;
            this.rotationPeriodTicks = rotationPeriodTicks;
            this.pulsePeriodTicks = pulsePeriodTicks;
            this.baseAlpha = baseAlpha;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.phase = phase;
        }
    }
}
