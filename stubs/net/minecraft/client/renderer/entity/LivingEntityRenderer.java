// Stand-in for Minecraft's LivingEntityRenderer: poses the model for the frame, draws it into the buffers, then runs the layers; Forge's RenderLivingEvent lets another renderer take over.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer. */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    /** scale: the hook where renderers resize their entity; none by default. */
    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
    }

    /** getOverlayCoords: u is the white flash, v switches to the red tint while the entity is dying. */
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.m_118093_((int) (whiteOverlayProgress * 15.0F), entity.m_21224_() ? 3 : 10);
    }

    /**
     * Forge's RenderLivingEvent.Pre first: a listener that cancels it draws the entity itself.
     * Otherwise turns the model to the body yaw, flips it upright into model space, applies
     * m_7546_, sets up the pose, draws the model with its texture and then every layer, inside one
     * pushed pose.
     */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre(entity, this, partialTick, poseStack, bufferSource,
                packedLight))) {
            return;
        }
        poseStack.m_85836_();
        // Attack swing, riding and baby state are reset to 0 and false, where the game sets them
        // from the entity each frame.
        f_115290_.f_102608_ = 0.0F;
        f_115290_.f_102609_ = false;
        f_115290_.f_102610_ = false;
        // Current body and head angles are used without the game's interpolation by partialTick.
        float bodyYaw = entity.f_20883_;
        float netHeadYaw = entity.m_146908_() - bodyYaw;
        float headPitch = entity.m_146909_();
        float ageInTicks = entity.f_19797_ + partialTick;
        // Only the yaw turn; the game's setupRotations also handles dying, sleeping and spin
        // attacks.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, poseStack, partialTick);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        float limbSwingAmount = Math.min(entity.f_267362_.m_267711_(partialTick), 1.0F);
        float limbSwing = entity.f_267362_.m_267590_(partialTick);
        f_115290_.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        f_115290_.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        VertexConsumer consumer = bufferSource.m_6299_(f_115290_.m_103119_(m_5478_(entity)));
        f_115290_.m_7695_(poseStack, consumer, packedLight, m_115338_(entity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(poseStack, bufferSource, packedLight, entity, limbSwing, limbSwingAmount, partialTick,
                    ageInTicks, netHeadYaw, headPitch);
        }
        poseStack.m_85849_();
        // No RenderLivingEvent.Post is posted, unlike Forge.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
