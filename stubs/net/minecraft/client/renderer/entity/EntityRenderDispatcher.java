// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type (and the players' wide and slim ones), the camera orientation billboards face, and the drawing of an entity at its place relative to the camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private PlayerRenderer widePlayerRenderer;
    private PlayerRenderer slimPlayerRenderer;

    public EntityRenderDispatcher() {
    }

    /** Builds a renderer from each registered factory, and the player renderers, with the shared context. */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers,
            EntityRendererProvider.Context context) {
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        widePlayerRenderer = new PlayerRenderer(context, false);
        slimPlayerRenderer = new PlayerRenderer(context, true);
    }

    /** prepare: billboards face the camera of this frame. */
    public void prepare(Camera camera) {
        cameraOrientation.set(camera.m_253121_());
    }

    /** cameraOrientation. */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }

    /** getRenderer: a player's by the model its skin is made for; null for a type with none. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            // Chooses slim when the skin texture's path contains "/slim/"; the game asks the
            // player for its model name instead.
            return (EntityRenderer<? super T>) (player.m_108560_().m_135815_().contains("/slim/")
                    ? slimPlayerRenderer : widePlayerRenderer);
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** render: the entity's renderer draws it at X Y Z (relative to the camera) in a pose of its own. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) {
            return;
        }
        // Only translates and renders; the game also applies the renderer's render offset and
        // draws the shadow and fire.
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
