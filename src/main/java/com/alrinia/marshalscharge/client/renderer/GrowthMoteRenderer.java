/*
 * Renders a growth mote entity as two stacked square quads cut from the experience-orb sheet: a
 * wide translucent halo and a smaller blue body. Both pulse in size and step through the sheet's
 * 16 frames as the entity ages. The lift, rotations and scale are applied inside a saved pose that
 * is restored before the inherited render call. Vertex light is fixed rather than taken from the
 * world.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.content.entity.druid.GrowthMoteEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class GrowthMoteRenderer extends EntityRenderer<GrowthMoteEntity> {
    private static final ResourceLocation ORB_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/experience_orb.png");
    /**
     * Two render types over the same texture; the halo uses the same factory as the Druid Staff
     * glow.
     */
    private static final RenderType BODY_RENDER_TYPE = RenderType.m_110467_(ORB_TEXTURE);
    private static final RenderType GLOW_RENDER_TYPE = RenderType.m_234338_(ORB_TEXTURE);
    /**
     * This is applied after the rotations; at pulse 1 the halo's 1.08 comes out 0.27 wide and the
     * body's 0.82 comes out 0.205 wide.
     */
    static final float MOTE_SCALE = 0.25F;
    static final int BODY_RED = 48;
    static final int BODY_GREEN = 104;
    static final int BODY_BLUE = 255;
    static final int HALO_RED = 18;
    static final int HALO_GREEN = 56;
    static final int HALO_BLUE = 255;

    public GrowthMoteRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(GrowthMoteEntity mote, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Adding partialTick makes time continuous between ticks, so the pulse changes smoothly
        // instead of jumping once per tick.
        float time = mote.f_19797_ + partialTick;
        // The pulse stays within 1 ± 0.08.
        float pulse = 1.0F + 0.08F * Mth.m_14031_(time * 0.55F);
        // Masking with & 15 keeps the frame in 0 to 15, and a new frame starts every two ticks.
        // For example, time 9.4 gives floor(4.7) = 4, which is frame 4 at u 0 to 0.25 and v 0.25
        // to 0.5.
        int textureFrame = Mth.m_14143_(time * 0.5F) & 15;
        float u0 = (textureFrame % 4 * 16) / 64.0F;
        float u1 = (textureFrame % 4 * 16 + 16) / 64.0F;
        float v0 = (textureFrame / 4 * 16) / 64.0F;
        float v1 = (textureFrame / 4 * 16 + 16) / 64.0F;

        poseStack.m_85836_();
        // The lift is applied before the rotations and scale, so it is always 0.1 straight up from
        // the entity origin.
        poseStack.m_85837_(0.0D, 0.1D, 0.0D);
        poseStack.m_252781_(f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_85841_(MOTE_SCALE, MOTE_SCALE, MOTE_SCALE);

        // The body sits 0.015 away from the halo's plane instead of sharing it. Each buffer is
        // fetched just before its quad: fetching another render type from a shared batching
        // source ends the batch that the earlier buffer writes into.
        drawOrb(poseStack, bufferSource.m_6299_(GLOW_RENDER_TYPE), 1.08F * pulse, 0.0F,
                HALO_RED, HALO_GREEN, HALO_BLUE, 190, u0, u1, v0, v1);
        drawOrb(poseStack, bufferSource.m_6299_(BODY_RENDER_TYPE), 0.82F * pulse, 0.015F,
                BODY_RED, BODY_GREEN, BODY_BLUE, 255, u0, u1, v0, v1);

        poseStack.m_85849_();
        // Called after the restore, so the inherited rendering gets the caller's pose, not the
        // rotated and scaled one.
        super.m_7392_(mote, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static void drawOrb(PoseStack poseStack, VertexConsumer consumer, float size, float depth,
                                int red, int green, int blue, int alpha,
                                float u0, float u1, float v0, float v1) {
        // The quad is a square centred on the current origin at the given depth, so size is its
        // full width and the radius is half of it.
        float radius = size * 0.5F;
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        vertex(consumer, matrix, normal, -radius, -radius, depth, red, green, blue, alpha, u0, v1);
        vertex(consumer, matrix, normal, radius, -radius, depth, red, green, blue, alpha, u1, v1);
        vertex(consumer, matrix, normal, radius, radius, depth, red, green, blue, alpha, u1, v0);
        vertex(consumer, matrix, normal, -radius, radius, depth, red, green, blue, alpha, u0, v0);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float z,
                               int red, int green, int blue, int alpha, float u, float v) {
        // The light value is fixed, so the mote's brightness does not follow its surroundings; the
        // normal points along +y.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(GrowthMoteEntity mote) {
        // The same orb sheet used for drawing.
        return ORB_TEXTURE;
    }
}
