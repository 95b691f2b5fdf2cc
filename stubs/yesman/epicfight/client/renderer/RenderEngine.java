// Stand-in for Epic Fight's RenderEngine: the patched renderers by entity type.
package yesman.epicfight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class RenderEngine {
    private final Map<EntityType<?>, PatchedLivingEntityRenderer<?, ?, ?, ?, ?>> entityRenderers = new HashMap<>();

    public void registerEntityRenderer(EntityType<?> entityType, PatchedLivingEntityRenderer<?, ?, ?, ?, ?> renderer) {
        entityRenderers.put(entityType, renderer);
    }

    /** Null for an entity type with no patched renderer. */
    public PatchedLivingEntityRenderer<?, ?, ?, ?, ?> getEntityRenderer(EntityType<?> entityType) {
        return entityRenderers.get(entityType);
    }

    /** Draws the entity through its patched renderer; an entity type without one is not drawn. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderEntityArmatureModel(LivingEntity entity, LivingEntityPatch<?> patch, EntityRenderer<?> renderer,
            MultiBufferSource bufferSource, PoseStack poseStack, int packedLight, float partialTicks) {
        PatchedLivingEntityRenderer patched = entityRenderers.get(entity.m_6095_());
        if (patched != null && renderer instanceof LivingEntityRenderer) {
            patched.render(entity, patch, (LivingEntityRenderer) renderer, bufferSource, poseStack, packedLight,
                    partialTicks);
        }
    }
}
