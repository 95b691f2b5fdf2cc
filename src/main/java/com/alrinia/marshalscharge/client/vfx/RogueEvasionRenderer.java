/*
 * Draws a floating evade label above each rogue entity that the client evasion state reports for
 * the current frame, during the after-translucent-blocks render stage. render takes one frame
 * snapshot, looks up each visual's entity id in the client level, and passes each entity it finds
 * to renderText. renderText turns the visual's age into a 0–1 progress that drives the fade, rise,
 * pulse and wobble. Each label is drawn five times: four dim offset copies form an outline, then
 * the bright text goes on top. All labels go into one shared buffer source, which is flushed once
 * after the loop.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

final class RogueEvasionRenderer {
    /**
     * World size of one font unit, so a label 20 font units wide is about 0.44 blocks wide before
     * the pulse factor scales it.
     */
    private static final float TEXT_SCALE = 0.022F;
    private static final String TEXT_KEY = "feedback.marshals_charge.evade";

    private RogueEvasionRenderer() {
    }

    static void render(RenderLevelStageEvent event) {
        // The handler receives every stage event, so this guard makes it draw only once per frame,
        // after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        // The frame carries both the visual list and the interpolated time that renderText
        // measures each visual's age against.
        ClientRogueEvasionState.VisualFrame frame = ClientRogueEvasionState.frame(event.getPartialTick());
        if (frame.visuals().isEmpty()) {
            return;
        }
        Camera camera = minecraft.f_91063_.m_109153_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        Font font = minecraft.f_91062_;
        // The translated string is resolved once per frame and shared by every label, since all
        // labels show the same text.
        String text = Component.m_237115_(TEXT_KEY).getString();
        for (ClientRogueEvasionState.EvasionVisual visual : frame.visuals()) {
            Entity rogue = minecraft.f_91073_.m_6815_(visual.rogueEntityId());
            if (rogue != null) {
                renderText(event, camera, poseStack, buffers, font, rogue, visual, frame.time(), text);
            }
        }
        // The buffer source is flushed once, after every label has been queued, rather than once
        // per entity.
        buffers.m_109911_();
    }

    private static void renderText(RenderLevelStageEvent event, Camera camera, PoseStack poseStack,
                                   MultiBufferSource buffers, Font font, Entity rogue,
                                   ClientRogueEvasionState.EvasionVisual visual, double time, String text) {
        double age = time - visual.startTick();
        // Progress is the age divided by the visual's duration, clamped to 0–1; for example, age 5
        // of a 20-tick visual gives 0.25.
        float progress = Mth.m_14036_((float) (age / visual.durationTicks()), 0.0F, 1.0F);
        float alpha = feedbackAlpha(progress);
        if (alpha <= 0.001F) {
            return;
        }
        Vec3 position = rogue.m_20318_(event.getPartialTick());
        Vec3 cameraPosition = camera.m_90583_();
        // The rise eases from 0 to 0.18 blocks over the visual's life, and the pulse scale goes
        // 0.92 → 1.0 at the midpoint → 0.92.
        double rise = 0.18D * Mth.m_14031_(progress * 3.1415927F * 0.5F);
        float pulse = 0.92F + 0.08F * Mth.m_14031_(progress * 3.1415927F);
        poseStack.m_85836_();
        // The pose stack is camera-relative, so the camera position is subtracted; the label sits
        // 0.48 blocks above the entity's top plus the current rise.
        poseStack.m_85837_(
                position.f_82479_ - cameraPosition.f_82479_,
                position.f_82480_ + rogue.m_20206_() + 0.48D + rise - cameraPosition.f_82480_,
                position.f_82481_ - cameraPosition.f_82481_);
        poseStack.m_252781_(camera.m_253121_());
        // Adds a small sway whose angle swings between -2 and 2 as age grows, on top of the
        // camera-facing rotation.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(2.0F * Mth.m_14031_((float) age * 0.7F)));
        float scale = TEXT_SCALE * pulse;
        // Negative X and Y flip the font's downward Y axis and mirror X, so text laid out in font
        // space reads upright and unmirrored.
        poseStack.m_85841_(-scale, -scale, scale);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Offsets by half the text width and half the line height, so the label is centered on the
        // translated point.
        float x = -font.m_92895_(text) * 0.5F;
        float y = -font.f_92710_ * 0.5F;
        // Four copies shifted one font unit left, right, up and down, in a dark color at 28% of
        // the label alpha, make the outline.
        draw(font, buffers, matrix, text, x - 1.0F, y, color(alpha * 0.28F, 84, 47, 0));
        draw(font, buffers, matrix, text, x + 1.0F, y, color(alpha * 0.28F, 84, 47, 0));
        draw(font, buffers, matrix, text, x, y - 1.0F, color(alpha * 0.28F, 84, 47, 0));
        draw(font, buffers, matrix, text, x, y + 1.0F, color(alpha * 0.28F, 84, 47, 0));
        // The bright copy is drawn last so it lies over the outline copies.
        draw(font, buffers, matrix, text, x, y, color(alpha, 255, 215, 85));
        poseStack.m_85849_();
    }

    /**
     * Fades in over the first 15% of progress, holds full until 60%, then fades out linearly:
     * 0.075 gives 0.5, 0.8 gives 1 - 0.2/0.4 = 0.5, and 1.0 gives 0.
     */
    static float feedbackAlpha(float progress) {
        float bounded = Mth.m_14036_(progress, 0.0F, 1.0F);
        if (bounded < 0.15F) {
            return bounded / 0.15F;
        }
        return bounded < 0.6F ? 1.0F : 1.0F - (bounded - 0.6F) / 0.4F;
    }

    private static void draw(Font font, MultiBufferSource buffers, Matrix4f matrix, String text,
                             float x, float y, int color) {
        // 15728880 is full-bright packed light
        font.m_271703_(text, x, y, color, false, matrix, buffers,
                Font.DisplayMode.SEE_THROUGH, 0, 15728880);
    }

    private static int color(float alpha, int red, int green, int blue) {
        // Alpha goes into the top byte of an ARGB int; for example, 0.5 rounds to 128 (0x80), and
        // the clamp keeps out-of-range alpha in 0–255.
        int packedAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        return packedAlpha << 24 | red << 16 | green << 8 | blue;
    }
}
