/*
 * Drives both challenge effects from per-frame snapshots of ClientChallengeVisualState.
 * renderLevel does nothing outside two level stages: AFTER_LEVEL turns each wave into pixel-space
 * centre, radius, thickness and strength in pendingScreenWaves, and AFTER_TRANSLUCENT_BLOCKS draws
 * the markers. renderPostComposite then takes and clears that list, re-copying the bound
 * framebuffer before each wave. No wave is prepared or drawn until setDistortionShader has
 * supplied a shader. The static curve functions at the end supply every size, strength and fade
 * value used along the way.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Client renderer for challenge visuals: the shockwave screen distortion and the
 * {@code !} marker above each challenged entity.
 *
 * <p>Waves are projected to screen space during the level pass and drawn later,
 * at {@code RenderGuiEvent.Pre}, by sampling a copy of the active framebuffer's
 * scene color through the distortion shader on a full-screen quad.
 */
final class ChallengeVisualRenderer {
    /**
     * Lengths in ticks of the marker's two fades in markerAlpha; the fade-out counts back from the
     * end of the marker's duration.
     */
    static final int MARKER_FADE_IN_TICKS = 4;
    static final int MARKER_FADE_OUT_TICKS = 8;

    /**
     * Font-unit to world scale for the marker, multiplied each frame by a pulse that runs from
     * 0.88 to 1.0.
     */
    static final float MARKER_TEXT_SCALE = 0.055F;

    /**
     * Strength reached at progress 0.5, where waveAlpha peaks at 1.
     */
    static final float MAX_DISTORTION_PIXELS = 14.0F;

    /**
     * Fraction of the screen diagonal that the local player's ring reaches at full progress; on
     * 1920x1080 that is about 2203 * 0.58 ≈ 1278 pixels.
     */
    static final float LOCAL_MAX_RADIUS_FACTOR = 0.58F;

    /**
     * Applied to the smaller framebuffer side, so 1080 * 0.065 ≈ 70 pixels of ring; screenWave
     * floors the result at 10.
     */
    static final float RING_THICKNESS_FACTOR = 0.065F;

    /**
     * While null, prepareScreenWaves returns nothing and renderPostComposite returns at once, but
     * markers still draw.
     */
    private static ShaderInstance distortionShader;
    /**
     * Created on first use, reused across frames and resized only when the framebuffer size
     * changes.
     */
    private static TextureTarget sceneColorCopy;
    /**
     * Carries projected waves from the level pass to the GUI pass; it is only ever replaced by an
     * immutable list, never edited in place.
     */
    private static List<PendingScreenWave> pendingScreenWaves = List.of();
    /**
     * Start tick of the last wave that was logged, so one log line is written per wave rather than
     * per frame.
     */
    private static long lastLoggedWaveStartTick = Long.MIN_VALUE;

    private ChallengeVisualRenderer() {}

    /**
     * Called for every level stage; the stage test below makes every other stage a no-op.
     */
    static void renderLevel(RenderLevelStageEvent event) {
        boolean projectionStage = event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL;
        boolean markerStage = event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS;
        if (!projectionStage && !markerStage) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        ClientChallengeVisualState.VisualFrame frame = ClientChallengeVisualState.frame(event.getPartialTick());
        // With nothing to show, the projection stage still clears the list so the GUI pass cannot
        // redraw waves from an earlier frame.
        if (frame.waves().isEmpty() && frame.markers().isEmpty()) {
            if (projectionStage) {
                pendingScreenWaves = List.of();
            }
            return;
        }

        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();
        if (projectionStage) {
            // Projection happens here because it needs this stage's pose and projection matrices,
            // which the GUI event does not carry.
            pendingScreenWaves = prepareScreenWaves(event, minecraft, camera, frame);
        }

        if (!markerStage) {
            return;
        }
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        for (ClientChallengeVisualState.MarkerVisual marker : frame.markers()) {
            // Entities are looked up by id every frame; a missing id or a true m_213877_ result
            // just skips that marker.
            Entity target = minecraft.f_91073_.m_6815_(marker.targetEntityId());
            if (target != null && !target.m_213877_()) {
                renderMarker(event, camera, poseStack, buffers, minecraft.f_91062_, target, marker, frame.time());
            }
        }
        // Called once, after every marker has been queued into the shared buffer source.
        buffers.m_109911_();
    }

    /**
     * Runs before the GUI is drawn, so the distortion covers the composed scene while the HUD
     * drawn afterwards stays undistorted.
     */
    static void renderPostComposite(RenderGuiEvent.Pre event) {
        if (distortionShader == null || pendingScreenWaves.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            pendingScreenWaves = List.of();
            return;
        }
        // Uses whichever framebuffer is bound at this point, which may not be the main target, and
        // sizes the copy to match it.
        int activeFramebuffer = GlStateManager.getBoundFramebuffer();
        FramebufferDimensions dimensions = framebufferDimensions(minecraft, activeFramebuffer);
        List<PendingScreenWave> waves = pendingScreenWaves;
        // Cleared before drawing, so each prepared set is drawn at most once even when a copy
        // fails.
        pendingScreenWaves = List.of();
        for (PendingScreenWave pending : waves) {
            // The copy is redone for each wave, so every wave samples the image already bent by
            // the waves drawn before it.
            if (copySceneColor(activeFramebuffer, dimensions)) {
                logWaveDrawOnce(pending.wave(), activeFramebuffer);
                renderScreenDistortion(pending.screenWave(), pending.time());
            }
        }
    }

    /**
     * Sizes come from the main target; waves whose challenger is gone or whose screenWave result
     * is null are dropped.
     */
    private static List<PendingScreenWave> prepareScreenWaves(
            RenderLevelStageEvent event,
            Minecraft minecraft,
            Camera camera,
            ClientChallengeVisualState.VisualFrame frame
    ) {
        if (frame.waves().isEmpty() || distortionShader == null) {
            return List.of();
        }
        RenderTarget main = minecraft.m_91385_();
        FramebufferDimensions dimensions = new FramebufferDimensions(
                main.f_83915_,
                main.f_83916_,
                main.f_83917_,
                main.f_83918_
        );
        List<PendingScreenWave> prepared = new ArrayList<>(frame.waves().size());
        for (ClientChallengeVisualState.WaveVisual wave : frame.waves()) {
            Entity challenger = minecraft.f_91073_.m_6815_(wave.challengerEntityId());
            if (challenger == null || challenger.m_213877_()) {
                continue;
            }
            ScreenWave screenWave = screenWave(event, minecraft, camera, challenger, wave, frame.time(), dimensions);
            if (screenWave != null) {
                prepared.add(new PendingScreenWave(wave, screenWave, frame.time()));
            }
        }
        return List.copyOf(prepared);
    }

    /**
     * Two waves with the same start tick produce only one line, since only the start tick is
     * compared.
     */
    private static void logWaveDrawOnce(ClientChallengeVisualState.WaveVisual wave, int activeFramebuffer) {
        if (wave.startTick() == lastLoggedWaveStartTick) {
            return;
        }
        lastLoggedWaveStartTick = wave.startTick();
        MarshalsCharge.LOGGER.info(
                "Challenge screen-space distortion drew after shader composition at RenderGuiEvent.Pre for entity {} (active framebuffer {}, main {})",
                wave.challengerEntityId(),
                activeFramebuffer,
                Minecraft.m_91087_().m_91385_().f_83920_
        );
    }

    static void setDistortionShader(ShaderInstance shader) {
        distortionShader = shader;
    }

    /**
     * When the main target is bound, its four size fields fill width, height, viewWidth and
     * viewHeight in order; otherwise the window size fills both pairs.
     */
    private static FramebufferDimensions framebufferDimensions(Minecraft minecraft, int activeFramebuffer) {
        RenderTarget main = minecraft.m_91385_();
        if (activeFramebuffer == main.f_83920_) {
            return new FramebufferDimensions(main.f_83915_, main.f_83916_, main.f_83917_, main.f_83918_);
        }
        int windowWidth = minecraft.m_91268_().m_85441_();
        int windowHeight = minecraft.m_91268_().m_85442_();
        return new FramebufferDimensions(windowWidth, windowHeight, windowWidth, windowHeight);
    }

    /**
     * Returns false for a zero or negative size, so the caller skips that wave instead of blitting
     * an empty area.
     */
    private static boolean copySceneColor(int activeFramebuffer, FramebufferDimensions dimensions) {
        if (dimensions.width() <= 0 || dimensions.height() <= 0) {
            return false;
        }
        if (sceneColorCopy == null) {
            sceneColorCopy = new TextureTarget(
                    dimensions.width(),
                    dimensions.height(),
                    false,
                    Minecraft.f_91002_
            );
            // Linear filtering is set again after each resize, when the copy is sampled between
            // pixels.
            sceneColorCopy.m_83936_(GL11.GL_LINEAR);
        } else if (sceneColorCopy.f_83915_ != dimensions.width() || sceneColorCopy.f_83916_ != dimensions.height()) {
            sceneColorCopy.m_83941_(dimensions.width(), dimensions.height(), Minecraft.f_91002_);
            sceneColorCopy.m_83936_(GL11.GL_LINEAR);
        }
        // Read and draw targets are bound separately, so the blit copies only the colour of the
        // active framebuffer into the copy.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, activeFramebuffer);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, sceneColorCopy.f_83920_);
        GlStateManager._glBlitFrameBuffer(
                0,
                0,
                dimensions.width(),
                dimensions.height(),
                0,
                0,
                sceneColorCopy.f_83915_,
                sceneColorCopy.f_83916_,
                GL11.GL_COLOR_BUFFER_BIT,
                GL11.GL_NEAREST
        );
        // Rebinds the active framebuffer for both read and draw and resets the viewport, because
        // the blit left the copy bound for drawing.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, activeFramebuffer);
        RenderSystem.viewport(0, 0, dimensions.viewWidth(), dimensions.viewHeight());
        return true;
    }

    private static ScreenWave screenWave(
            RenderLevelStageEvent event,
            Minecraft minecraft,
            Camera camera,
            Entity challenger,
            ClientChallengeVisualState.WaveVisual wave,
            double time,
            FramebufferDimensions dimensions
    ) {
        // Progress is age in ticks over ClientChallengeVisualState.WAVE_TICKS, clamped to 0..1;
        // strength is 0 at both ends, so those frames return null.
        double age = time - wave.startTick();
        float progress = Mth.m_14036_((float) (age / ClientChallengeVisualState.WAVE_TICKS), 0.0F, 1.0F);
        float strength = waveDistortionPixels(progress);
        if (strength <= 0.001F) {
            return null;
        }
        boolean localPlayer = challenger == minecraft.f_91074_;
        final float centerX;
        final float centerY;
        final float radiusPixels;
        if (localPlayer) {
            // The local player's wave is centered on the screen.
            centerX = dimensions.width() * 0.5F;
            centerY = dimensions.height() * 0.5F;
            radiusPixels = localScreenRadius(progress, dimensions.width(), dimensions.height());
        } else {
            // Other challengers are projected from a point raised by half of m_20206_ above their
            // interpolated position.
            Vec3 position = challenger.m_20318_(event.getPartialTick()).m_82520_(0.0D, challenger.m_20206_() * 0.5D, 0.0D);
            ScreenPoint center = project(event, camera, position, dimensions);
            if (center == null) {
                return null;
            }
            centerX = center.x();
            centerY = center.y();
            radiusPixels = projectedRadius(event, camera, position, waveRadius(progress, wave.radius()), center, dimensions);
        }
        // Rings under half a pixel are dropped, including those whose rim points all failed to
        // project.
        if (radiusPixels <= 0.5F) {
            return null;
        }
        // Ring thickness scales with the smaller screen dimension, at least 10 pixels.
        float thickness = Math.max(
                10.0F,
                Math.min(dimensions.width(), dimensions.height()) * RING_THICKNESS_FACTOR
        );
        return new ScreenWave(centerX, centerY, radiusPixels, thickness, strength);
    }

    /**
     * Projects a challenger's shockwave to a screen-space pixel radius: the largest
     * distance from the projected center to the four projected horizontal rim
     * points. Failed projections are skipped.
     */
    private static float projectedRadius(
            RenderLevelStageEvent event,
            Camera camera,
            Vec3 centerPosition,
            float worldRadius,
            ScreenPoint center,
            FramebufferDimensions dimensions
    ) {
        // A near-zero world radius returns 0, which screenWave then rejects.
        if (worldRadius <= 0.01F) {
            return 0.0F;
        }
        Vec3[] rimPoints = {
                centerPosition.m_82520_(worldRadius, 0.0D, 0.0D),
                centerPosition.m_82520_(-worldRadius, 0.0D, 0.0D),
                centerPosition.m_82520_(0.0D, 0.0D, worldRadius),
                centerPosition.m_82520_(0.0D, 0.0D, -worldRadius),
        };
        float radius = 0.0F;
        for (Vec3 rimPoint : rimPoints) {
            ScreenPoint projected = project(event, camera, rimPoint, dimensions);
            // Rim points that fail to project are ignored; the radius is the largest distance
            // among those that succeed.
            if (projected != null) {
                radius = Math.max(radius, (float) Math.hypot(projected.x() - center.x(), projected.y() - center.y()));
            }
        }
        return radius;
    }

    private static ScreenPoint project(
            RenderLevelStageEvent event,
            Camera camera,
            Vec3 worldPosition,
            FramebufferDimensions dimensions
    ) {
        // Positions are made relative to the camera to match the pose matrix, which applies only
        // the camera's rotation.
        Vec3 cameraPosition = camera.m_90583_();
        Vector4f clip = new Vector4f(
                (float) (worldPosition.f_82479_ - cameraPosition.f_82479_),
                (float) (worldPosition.f_82480_ - cameraPosition.f_82480_),
                (float) (worldPosition.f_82481_ - cameraPosition.f_82481_),
                1.0F
        );
        event.getPoseStack().m_85850_().m_252922_().transform(clip);
        event.getProjectionMatrix().transform(clip);
        // A w near or below zero means the point is at or behind the camera, where dividing by w
        // would flip or blow up the result.
        if (clip.w <= 0.001F) {
            return null;
        }
        float inverseW = 1.0F / clip.w;
        // Maps normalized device coordinates to pixels with y counted up from the bottom edge; for
        // example (0.5, -0.5) on 1920x1080 gives (1440, 270).
        return new ScreenPoint(
                (clip.x * inverseW * 0.5F + 0.5F) * dimensions.width(),
                (clip.y * inverseW * 0.5F + 0.5F) * dimensions.height()
        );
    }

    private static void renderScreenDistortion(ScreenWave wave, double time) {
        if (wave.strength() <= 0.001F || distortionShader == null || sceneColorCopy == null) {
            return;
        }
        // The shader samples the copy rather than the framebuffer it is drawing into.
        distortionShader.m_173350_("SceneSampler", sceneColorCopy);
        // ScreenSize, Center, Radius and Thickness are all in the same pixel space, with the
        // origin at the bottom-left.
        setUniform("ScreenSize", sceneColorCopy.f_83915_, sceneColorCopy.f_83916_);
        setUniform("Center", wave.centerX(), wave.centerY());
        setUniform("Radius", wave.radius());
        setUniform("Thickness", wave.thickness());
        setUniform("Time", (float) time);
        setUniform("Strength", wave.strength());

        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // The quad's corners are clip-space ±1 with UVs 0..1, so it covers the whole viewport and
        // maps the whole copy onto it.
        distortionVertex(builder, -1.0F, -1.0F, 0.0F, 0.0F);
        distortionVertex(builder, 1.0F, -1.0F, 1.0F, 0.0F);
        distortionVertex(builder, 1.0F, 1.0F, 1.0F, 1.0F);
        distortionVertex(builder, -1.0F, 1.0F, 0.0F, 1.0F);
        // These four states are read first so restoreRenderState can put them back after the draw.
        boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean depthWrite = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        // With depth, blending and culling off, the quad replaces every pixel whatever the depth
        // buffer holds or the quad's winding.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.disableCull();
        RenderSystem.setShader(() -> distortionShader);
        BufferUploader.m_231202_(builder.m_231175_());
        restoreRenderState(depthTest, blend, cull, depthWrite);
    }

    /**
     * Restores only the four states recorded by renderScreenDistortion; the shader set for the
     * draw is left in place.
     */
    private static void restoreRenderState(boolean depthTest, boolean blend, boolean cull, boolean depthWrite) {
        if (depthTest) {
            RenderSystem.enableDepthTest();
        } else {
            RenderSystem.disableDepthTest();
        }
        if (blend) {
            RenderSystem.enableBlend();
        } else {
            RenderSystem.disableBlend();
        }
        if (cull) {
            RenderSystem.enableCull();
        } else {
            RenderSystem.disableCull();
        }
        RenderSystem.depthMask(depthWrite);
    }

    /**
     * A uniform the shader does not declare is skipped without error; the two-float overload below
     * does the same.
     */
    private static void setUniform(String name, float value) {
        Uniform uniform = distortionShader == null ? null : distortionShader.m_173348_(name);
        if (uniform != null) {
            uniform.m_5985_(value);
        }
    }

    private static void setUniform(String name, float first, float second) {
        Uniform uniform = distortionShader == null ? null : distortionShader.m_173348_(name);
        if (uniform != null) {
            uniform.m_7971_(first, second);
        }
    }

    private static void renderMarker(
            RenderLevelStageEvent event,
            Camera camera,
            PoseStack poseStack,
            MultiBufferSource buffers,
            Font font,
            Entity target,
            ClientChallengeVisualState.MarkerVisual marker,
            double time
    ) {
        double age = time - marker.startTick();
        // Age counts from the marker's start tick, so alpha rises over the first 4 ticks and falls
        // over the last 8 of durationTicks.
        float alpha = markerAlpha(age, marker.durationTicks());
        if (alpha <= 0.001F) {
            return;
        }
        Vec3 position = target.m_20318_(event.getPartialTick());
        Vec3 cameraPosition = camera.m_90583_();
        // Adding the entity id to the phase keeps markers on different entities from bobbing in
        // step.
        double bob = 0.045D * Math.sin(age * 0.34D + marker.targetEntityId());
        float shake = markerShake(age, marker.targetEntityId());
        float pulse = 0.94F + 0.06F * Mth.m_14031_((float) (age * 0.48D));

        poseStack.m_85836_();
        // Places the mark 0.58 blocks above the entity's top plus the bob, in camera-relative
        // coordinates; shake moves it along x only.
        poseStack.m_85837_(
                position.f_82479_ - cameraPosition.f_82479_ + shake,
                position.f_82480_ + target.m_20206_() + 0.58D + bob - cameraPosition.f_82480_,
                position.f_82481_ - cameraPosition.f_82481_
        );
        poseStack.m_252781_(camera.m_253121_());
        // After the camera rotation, a small rocking rotation of up to 3 swings back and forth as
        // age grows.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(3.0F * Mth.m_14031_((float) (age * 1.7D))));
        float textScale = MARKER_TEXT_SCALE * pulse;
        // The negative x and y scale turn font coordinates, where y grows downward, into world
        // orientation.
        poseStack.m_85841_(-textScale, -textScale, textScale);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        String mark = "!";
        // Offsets by half the text width and half the font height so the mark is centred on the
        // anchor point.
        float x = -font.m_92895_(mark) * 0.5F;
        float y = -font.f_92710_ * 0.5F;
        // Three layers: a faint halo offset 1.5 units four ways, a middle layer at ±0.7, and the
        // full-alpha core; at alpha 1 the halo's packed alpha is 51.
        int halo = color(alpha * 0.20F, 244, 169, 36);
        int middle = color(alpha * 0.52F, 255, 204, 70);
        int core = color(alpha, 255, 237, 154);
        drawText(font, buffers, matrix, mark, x - 1.5F, y, halo);
        drawText(font, buffers, matrix, mark, x + 1.5F, y, halo);
        drawText(font, buffers, matrix, mark, x, y - 1.5F, halo);
        drawText(font, buffers, matrix, mark, x, y + 1.5F, halo);
        drawText(font, buffers, matrix, mark, x - 0.7F, y, middle);
        drawText(font, buffers, matrix, mark, x + 0.7F, y, middle);
        drawText(font, buffers, matrix, mark, x, y, core);
        poseStack.m_85849_();
    }

    private static void drawText(
            Font font,
            MultiBufferSource buffers,
            Matrix4f matrix,
            String text,
            float x,
            float y,
            int color
    ) {
        // SEE_THROUGH mode keeps the mark visible through terrain; the false argument turns off
        // the text shadow.
        font.m_271703_(
                text,
                x,
                y,
                color,
                false,
                matrix,
                buffers,
                Font.DisplayMode.SEE_THROUGH,
                0,
                15728880
        );
    }

    private static int color(float alpha, int red, int green, int blue) {
        // Alpha is rounded and clamped to 0..255 so it cannot spill into the colour bits; alpha
        // 0.52 gives 133 in the top byte of an ARGB int.
        int packedAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        return packedAlpha << 24 | red << 16 | green << 8 | blue;
    }

    private static void distortionVertex(VertexConsumer consumer, float x, float y, float u, float v) {
        // Each vertex carries only a position at z = 0 and a texture coordinate, matching the
        // format begun in renderScreenDistortion.
        consumer.m_5483_(x, y, 0.0D).m_7421_(u, v).m_5752_();
    }

    static float waveRadius(float progress, float maximumRadius) {
        // For example, progress 0.5 gives 0.75 of the maximum and progress 0.2 gives 0.36.
        float clamped = Mth.m_14036_(progress, 0.0F, 1.0F);
        // Quadratic ease-out expansion of the wave front.
        return maximumRadius * (1.0F - (1.0F - clamped) * (1.0F - clamped));
    }

    static float waveAlpha(float progress) {
        // sin(π·p) is 0 at both ends and 1 at the midpoint; progress 0.25 gives about 0.707, or
        // roughly 9.9 pixels of distortion.
        return Mth.m_14036_(Mth.m_14031_(3.1415927F * Mth.m_14036_(progress, 0.0F, 1.0F)), 0.0F, 1.0F);
    }

    /**
     * Peak distortion in pixels, following the sine-shaped wave alpha.
     */
    static float waveDistortionPixels(float progress) {
        return waveAlpha(progress) * MAX_DISTORTION_PIXELS;
    }

    /**
     * Screen radius of the local player's wave, expanding with a quadratic ease-out
     * toward a fraction of the screen diagonal.
     */
    static float localScreenRadius(float progress, int width, int height) {
        float clamped = Mth.m_14036_(progress, 0.0F, 1.0F);
        // Uses the same ease-out as waveRadius; at progress 0.5 a 1920x1080 screen gets about 0.75
        // * 1278 ≈ 958 pixels.
        return (float) Math.hypot(width, height) * LOCAL_MAX_RADIUS_FACTOR * (1.0F - (1.0F - clamped) * (1.0F - clamped));
    }

    static float markerAlpha(double age, int durationTicks) {
        // With durationTicks 40, age 2 gives a fade-in of 0.5 and age 36 gives a fade-out of
        // smoothStep(0.5) = 0.5; the product is then clamped to 0..1.
        float fadeIn = smoothStep((float) (age / MARKER_FADE_IN_TICKS));
        float fadeOut = smoothStep((float) ((durationTicks - age) / MARKER_FADE_OUT_TICKS));
        return Mth.m_14036_(fadeIn * fadeOut, 0.0F, 1.0F);
    }

    static float markerShake(double age, int entityId) {
        // Two sines phased by the entity id give a sideways jitter of at most 0.059 blocks.
        return (float) (0.045D * Math.sin(age * 2.35D + entityId * 0.37D)
                + 0.014D * Math.sin(age * 5.1D + entityId));
    }

    private static float smoothStep(float value) {
        // Computes 3t² − 2t³ on the clamped value; 0.25 maps to 0.15625 and 0.5 to 0.5.
        float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * width and height drive projection and the copy size; viewWidth and viewHeight only restore
     * the viewport after a copy.
     */
    private record FramebufferDimensions(int width, int height, int viewWidth, int viewHeight) {}

    /**
     * Pixel coordinates with the origin at the bottom-left, as produced by project.
     */
    private record ScreenPoint(float x, float y) {}

    private record ScreenWave(float centerX, float centerY, float radius, float thickness, float strength) {}

    /**
     * Keeps the source WaveVisual for logging and the frame time for the shader's Time uniform.
     */
    private record PendingScreenWave(
            ClientChallengeVisualState.WaveVisual wave,
            ScreenWave screenWave,
            double time
    ) {}
}
