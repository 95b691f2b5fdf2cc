/*
 * Draws an animated glow over a Druid Staff item: two stacked translucent orb quads that pulse in
 * size, and two embers with short trails rising from the staff's core. render looks up the staff's
 * tint and derives one animation tick from the clock. It feeds that tick to frameAtTick,
 * pulseScale and the ember samplers, which depend on nothing else. Every sprite is emitted twice,
 * facing front and back, into one buffer.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.Objects;

import net.minecraft.Util;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws a pulsing two-sided glow orb with rising embers at the core of Druid Staff items.
 */
public final class DruidStaffOrbGlowRenderer {
    /**
     * render treats this texture as a 4 by 4 grid of 16-pixel frames on a 64-pixel sheet.
     */
    private static final ResourceLocation ORB_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/experience_orb.png");

    /**
     * Keyed by registry id, so each staff has its own tint. Map.of rejects duplicate keys. The
     * components are 0 to 255 channel values passed straight to the vertex color.
     */
    private static final Map<ResourceLocation, OrbColor> STAFF_COLORS = Map.of(
            id("druid_sapling_staff"), new OrbColor(0x5F, 0xD3, 0x4B),
            id("druid_iron_staff"), new OrbColor(0x66, 0xB7, 0xF4),
            id("druid_diamond_staff"), new OrbColor(0x20, 0xC3, 0xB3),
            id("druid_netherite_staff"), new OrbColor(0xDC, 0x2F, 0x2B)
    );

    /**
     * frameAtTick shows each frame for two ticks, so the sheet loops every 32 ticks.
     */
    static final int FRAME_COUNT = 16;
    static final int PULSE_PERIOD_TICKS = 32;
    static final float INNER_DIAMETER = 0.085F;
    static final float OUTER_DIAMETER = 0.135F;
    static final int INNER_ALPHA = 235;
    static final int OUTER_ALPHA = 125;
    static final int EMBER_COUNT = 2;
    /**
     * Each ember shows for 18 ticks of every 56-tick cycle. The second ember is offset by 28
     * ticks, half the cycle, so the two are never visible at the same time.
     */
    static final int EMBER_CYCLE_TICKS = 56;
    static final int EMBER_ACTIVE_TICKS = 18;
    static final int EMBER_TRAIL_SEGMENTS = 3;
    /**
     * Segment n lags the head by n times this step, so segment 3 appears only once the head's
     * progress reaches 0.225.
     */
    static final float EMBER_TRAIL_PROGRESS_STEP = 0.075_0F;

    /**
     * 53/64 = 0.828125 and 51.5/64 ≈ 0.8047 are the centre of the 12-pixel orb area that
     * DruidStaffOrbModels covers (pixels 100 to 112 and 19 to 31 of a 128-pixel texture), given in
     * 0 to 1 model space with y flipped.
     */
    private static final float CENTER_X = 53.0F / 64.0F;
    private static final float CENTER_Y = 51.5F / 64.0F;
    /**
     * These sit 0.031875 either side of the 0.5 midplane. Times 16 they give 8.51 and 7.49, just
     * outside the core quads at 8.501 and 7.499, so the glow lies in front of the core on each
     * side.
     */
    private static final float FRONT_Z = 0.531875F;
    private static final float BACK_Z = 0.468125F;

    private DruidStaffOrbGlowRenderer() {}

    public static void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand,
                              PoseStack poseStack, MultiBufferSource bufferSource, BakedModel model) {
        // An unregistered item gives a null key and an unlisted one a null color; both return
        // before the pose is saved.
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        OrbColor color = itemId == null ? null : STAFF_COLORS.get(itemId);
        if (color == null) return;

        // The clock reading is divided by 50, the length of a game tick in milliseconds, so every
        // staff on screen shares one phase.
        long animationTick = Util.m_137550_() / 50L;
        int textureFrame = frameAtTick(animationTick);
        float pulse = pulseScale(animationTick);

        // Frame n sits at column n % 4 and row n / 4; for example, frame 6 maps to u 0.5 to 0.75
        // and v 0.25 to 0.5.
        float u0 = (textureFrame % 4 * 16) / 64.0F;
        float u1 = (textureFrame % 4 * 16 + 16) / 64.0F;
        float v0 = (textureFrame / 4 * 16) / 64.0F;
        float v1 = (textureFrame / 4 * 16 + 16) / 64.0F;

        // The pose saved here is restored at the end of render, so the display transform and the
        // shift do not leak to the caller.
        poseStack.m_85836_();
        ForgeHooksClient.handleCameraTransforms(poseStack, model, displayContext, leftHand);
        // This shift puts the origin at the model's corner, so the center and Z constants are
        // expressed in 0 to 1 units.
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);

        VertexConsumer consumer = bufferSource.m_6299_(glowRenderType());
        // The larger, fainter outer orb goes first, so the brighter inner orb is written over it.
        drawTwoSidedOrb(poseStack, consumer, OUTER_DIAMETER * pulse, color, OUTER_ALPHA, u0, u1, v0, v1);
        drawTwoSidedOrb(poseStack, consumer, INNER_DIAMETER * pulse, color, INNER_ALPHA, u0, u1, v0, v1);
        for (int emberIndex = 0; emberIndex < EMBER_COUNT; emberIndex++) {
            EmberSample ember = emberAtTick(animationTick, emberIndex);
            if (!ember.visible()) continue;
            // Segments are written oldest first (3 down to 1) and the head last, so each newer
            // sprite lands over the one behind it.
            for (int trailIndex = EMBER_TRAIL_SEGMENTS; trailIndex >= 1; trailIndex--) {
                EmberSample trail = emberTrailAtTick(animationTick, emberIndex, trailIndex);
                if (!trail.visible()) continue;
                drawTwoSidedSprite(poseStack, consumer, CENTER_X + trail.xOffset(), CENTER_Y + trail.yOffset(),
                        trail.width(), trail.height(), color, trail.alpha(), u0, u1, v0, v1);
            }
            drawTwoSidedSprite(poseStack, consumer, CENTER_X + ember.xOffset(), CENTER_Y + ember.yOffset(),
                    ember.width(), ember.height(), color, ember.alpha(), u0, u1, v0, v1);
        }

        poseStack.m_85849_();
    }

    static int frameAtTick(long tick) {
        // floorMod keeps the result in 0 to 15 even for negative ticks; for example, tick 37 gives
        // 18 mod 16, which is frame 2.
        return Math.floorMod(tick / 2L, FRAME_COUNT);
    }

    static float pulseScale(long tick) {
        // The angle makes a full turn every 32 ticks, and the result stays within 1 ± 0.10.
        float angle = (float) (Math.PI * 2.0D * Math.floorMod(tick, PULSE_PERIOD_TICKS) / PULSE_PERIOD_TICKS);
        return 1.0F + 0.10F * Mth.m_14031_(angle);
    }

    static EmberSample emberAtTick(long tick, int emberIndex) {
        if (emberIndex < 0 || emberIndex >= EMBER_COUNT) {
            throw new IllegalArgumentException("Invalid Druid Staff ember index: " + emberIndex);
        }

        // For example, at tick 30 ember 0 has local tick 30, which is at least 18, so it is
        // hidden. Ember 1 has local tick 58 mod 56 = 2, giving progress 2/18 ≈ 0.111. Progress
        // never goes above 17/18.
        long localTick = Math.floorMod(tick + emberIndex * 28L, EMBER_CYCLE_TICKS);
        if (localTick >= EMBER_ACTIVE_TICKS) {
            return EmberSample.HIDDEN;
        }

        float progress = localTick / (float) EMBER_ACTIVE_TICKS;
        return emberAtProgress(progress, emberIndex);
    }

    static EmberSample emberTrailAtTick(long tick, int emberIndex, int trailIndex) {
        if (trailIndex < 1 || trailIndex > EMBER_TRAIL_SEGMENTS) {
            throw new IllegalArgumentException("Invalid Druid Staff ember trail index: " + trailIndex);
        }

        // Sampling the head here also applies emberAtTick's index check. For example, head
        // progress 0.111 puts segment 1 at 0.036 and hides segment 2, whose progress would be
        // -0.039.
        EmberSample head = emberAtTick(tick, emberIndex);
        float trailProgress = head.progress() - trailIndex * EMBER_TRAIL_PROGRESS_STEP;
        if (!head.visible() || trailProgress < 0.0F) {
            return EmberSample.HIDDEN;
        }

        EmberSample path = emberAtProgress(trailProgress, emberIndex);
        // Segments 1 to 3 scale size by 0.64, 0.52 and 0.40 and the head's alpha by 0.36, 0.26 and
        // 0.16. Alpha comes from the head, not from the segment's own position.
        float sizeScale = 0.76F - trailIndex * 0.12F;
        float alphaScale = 0.46F - trailIndex * 0.10F;
        return new EmberSample(true, path.xOffset(), path.yOffset(),
                path.width() * sizeScale, path.height() * sizeScale,
                Mth.m_14045_(Math.round(head.alpha() * alphaScale), 0, 255), trailProgress);
    }

    private static EmberSample emberAtProgress(float progress, int emberIndex) {
        // Ember 0 drifts toward negative x and ember 1 toward positive x; both rise 0.165 over
        // their life. For example, at progress 0.5 ember 0 sits near x -0.0285 plus wobble and y
        // 0.1005, with alpha round(117.5) = 118.
        float direction = emberIndex == 0 ? -1.0F : 1.0F;
        float wobble = 0.006F * Mth.m_14031_(progress * 6.2831855F + emberIndex * 1.7F);
        float xOffset = direction * (0.006F + 0.045F * progress) + wobble;
        float yOffset = 0.018F + 0.165F * progress;

        float width = Mth.m_14179_(progress, 0.028F, 0.016F);
        float height = Mth.m_14179_(progress, 0.042F, 0.024F);
        int alpha = Mth.m_14045_(Math.round(INNER_ALPHA * (1.0F - progress)), 0, 255);
        return new EmberSample(true, xOffset, yOffset, width, height, alpha, progress);
    }

    private static RenderType glowRenderType() {
        return RenderType.m_234338_(ORB_TEXTURE);
    }

    private static void drawTwoSidedOrb(PoseStack poseStack, VertexConsumer consumer, float diameter,
                                        OrbColor color, int alpha, float u0, float u1, float v0, float v1) {
        drawTwoSidedSprite(poseStack, consumer, CENTER_X, CENTER_Y, diameter, diameter,
                color, alpha, u0, u1, v0, v1);
    }

    private static void drawTwoSidedSprite(PoseStack poseStack, VertexConsumer consumer, float centerX,
                                           float centerY, float width, float height, OrbColor color,
                                           int alpha, float u0, float u1, float v0, float v1) {
        float halfWidth = width * 0.5F;
        float halfHeight = height * 0.5F;
        float minX = centerX - halfWidth;
        float maxX = centerX + halfWidth;
        float minY = centerY - halfHeight;
        float maxY = centerY + halfHeight;

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // The front quad has normal +1. The back quad reverses the x order and swaps u, so seen
        // from behind it shows the same image unmirrored, with normal -1.
        vertex(consumer, matrix, normal, minX, minY, FRONT_Z, color, alpha, u0, v1, 1.0F);
        vertex(consumer, matrix, normal, maxX, minY, FRONT_Z, color, alpha, u1, v1, 1.0F);
        vertex(consumer, matrix, normal, maxX, maxY, FRONT_Z, color, alpha, u1, v0, 1.0F);
        vertex(consumer, matrix, normal, minX, maxY, FRONT_Z, color, alpha, u0, v0, 1.0F);

        vertex(consumer, matrix, normal, maxX, minY, BACK_Z, color, alpha, u0, v1, -1.0F);
        vertex(consumer, matrix, normal, minX, minY, BACK_Z, color, alpha, u1, v1, -1.0F);
        vertex(consumer, matrix, normal, minX, maxY, BACK_Z, color, alpha, u1, v0, -1.0F);
        vertex(consumer, matrix, normal, maxX, maxY, BACK_Z, color, alpha, u0, v0, -1.0F);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float z, OrbColor color, int alpha,
                               float u, float v, float normalZ) {
        // The light value is fixed here, so brightness does not follow the light level around the
        // staff.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(color.red(), color.green(), color.blue(), alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 0.0F, normalZ)
                .m_5752_();
    }

    private static ResourceLocation id(String path) {
        // STAFF_COLORS builds its keys through this method, so a null id fails here during class
        // initialisation.
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }

    private record OrbColor(int red, int green, int blue) {}

    record EmberSample(boolean visible, float xOffset, float yOffset, float width, float height,
                       int alpha, float progress) {
        private static final EmberSample HIDDEN = new EmberSample(false, 0.0F, 0.0F, 0.0F, 0.0F, 0, 0.0F);
    }
}
