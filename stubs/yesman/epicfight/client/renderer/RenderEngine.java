// Stand-in for Epic Fight's RenderEngine: the patched renderers by entity type, its own for players among them, and the hook that draws an entity through its patched renderer in place of the vanilla one.
package yesman.epicfight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.api.client.forgeevent.RenderEpicFightPlayerEvent;
import yesman.epicfight.client.renderer.patched.entity.PPlayerRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class RenderEngine {
    private final Map<EntityType<?>, PatchedLivingEntityRenderer<?, ?, ?, ?, ?>> entityRenderers = new HashMap<>();

    /** Epic Fight's own renderers (the player's), then the mods' through PatchedRenderersEvent.Add. */
    public void registerRenderers(EntityRendererProvider.Context context) {
        registerEntityRenderer(EntityType.f_20532_, new PPlayerRenderer(context));
        ModLoader.postModEvent(new PatchedRenderersEvent.Add(context));
    }

    public void registerEntityRenderer(EntityType<?> entityType, PatchedLivingEntityRenderer<?, ?, ?, ?, ?> renderer) {
        entityRenderers.put(entityType, renderer);
    }

    /** Null for an entity type with no patched renderer. */
    public PatchedLivingEntityRenderer<?, ?, ?, ?, ?> getEntityRenderer(EntityType<?> entityType) {
        return entityRenderers.get(entityType);
    }

    /**
     * Forge's RenderLivingEvent.Pre: an entity with a patch and a patched renderer is drawn by
     * Epic Fight instead. A player only while its patch overrides the drawing, and only when no
     * listener of RenderEpicFightPlayerEvent leaves it to the vanilla renderer.
     */
    public void renderLivingEntity(RenderLivingEvent.Pre event) {
        LivingEntity entity = event.getEntity();
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || !entityRenderers.containsKey(entity.m_6095_())) {
            return;
        }
        if (patch instanceof PlayerPatch<?> playerPatch) {
            if (!playerPatch.overrideRender()) {
                return;
            }
            RenderEpicFightPlayerEvent asked = new RenderEpicFightPlayerEvent(playerPatch);
            MinecraftForge.EVENT_BUS.post(asked);
            if (!asked.shouldRender()) {
                return;
            }
        }
        event.setCanceled(true);
        renderEntityArmatureModel(entity, patch, event.getRenderer(), event.getMultiBufferSource(), event.getPoseStack(),
                event.getPackedLight(), event.getPartialTick());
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
