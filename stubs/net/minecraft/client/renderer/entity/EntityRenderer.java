// Stand-in for Minecraft's EntityRenderer: base of entity renderers; the name tag is asked for through Forge's event.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    /** getTextureLocation. */
    public abstract ResourceLocation m_5478_(T entity);

    /** render: posts RenderNameTagEvent; ALLOW shows the tag, DENY hides it, DEFAULT shows it for named entities. */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.m_5446_());
        MinecraftForge.EVENT_BUS.post(event);
        // Tests only for a custom name; the game's shouldShowName also asks that the entity show
        // its name and be under the crosshair.
        if (event.getResult() == Event.Result.ALLOW
                || event.getResult() != Event.Result.DENY && entity.m_8077_()) {
            m_7649_(entity, event.getContent(), poseStack, bufferSource, packedLight);
        }
    }

    /** renderNameTag: drawing is not rebuilt, so the tag is not drawn. */
    protected void m_7649_(T entity, Component name, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
    }
}
