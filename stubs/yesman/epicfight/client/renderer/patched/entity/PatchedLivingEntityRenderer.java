// Stand-in for Epic Fight's PatchedLivingEntityRenderer: draws an entity's mesh and layers posed by its armature.
package yesman.epicfight.client.renderer.patched.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.UniqueLayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class PatchedLivingEntityRenderer<E extends LivingEntity, T extends LivingEntityPatch<E>,
        M extends EntityModel<E>, R extends LivingEntityRenderer<E, M>, AM extends SkinnedMesh> {
    protected final EntityType<E> entityType;
    /** Keyed by the vanilla layer class each one stands in for. */
    protected final Map<Class<?>, UniqueLayer<E, T, M>> patchedLayers = new LinkedHashMap<>();
    protected final List<UniqueLayer<E, T, M>> customLayers = new ArrayList<>();

    public PatchedLivingEntityRenderer(EntityRendererProvider.Context context, EntityType<E> entityType) {
        this.entityType = entityType;
    }

    public abstract AssetAccessor<AM> getDefaultMesh();

    /** Replaces the vanilla layer of that class; a later layer for the same class replaces this one. */
    public void addPatchedLayer(Class<?> originalLayerClass, UniqueLayer<E, T, M> layer) {
        patchedLayers.put(originalLayerClass, layer);
    }

    public void addCustomLayer(UniqueLayer<E, T, M> layer) {
        customLayers.add(layer);
    }

    /** Turns the model to the entity's body yaw. */
    public void mulPoseStack(PoseStack poseStack, Armature armature, E entity, T patch, float partialTicks) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.f_20883_));
    }

    /**
     * Draws the default mesh with the vanilla renderer's texture, then the patched and custom layers.
     * Animations have no keyframes here, so every joint rests at its bind pose.
     */
    public void render(E entity, T patch, R renderer, MultiBufferSource bufferSource, PoseStack poseStack,
            int packedLight, float partialTicks) {
        Armature armature = patch.getArmature();
        OpenMatrix4f[] poses = new OpenMatrix4f[armature == null ? 0 : armature.getJointNumber()];
        for (int joint = 0; joint < poses.length; joint++) {
            poses[joint] = new OpenMatrix4f();
        }
        poseStack.m_85836_();
        mulPoseStack(poseStack, armature, entity, patch, partialTicks);
        getDefaultMesh().get().draw(poseStack, bufferSource, renderer.m_7200_().m_103119_(renderer.m_5478_(entity)),
                packedLight, 1.0F, 1.0F, 1.0F, 1.0F, OverlayTexture.f_118083_, armature, poses);
        float bob = entity.f_19797_ + partialTicks;
        float netHeadYaw = entity.m_146908_() - entity.f_20883_;
        for (UniqueLayer<E, T, M> layer : patchedLayers.values()) {
            layer.render(patch, entity, poseStack, bufferSource, packedLight, poses, bob, netHeadYaw,
                    entity.m_146909_(), partialTicks);
        }
        for (UniqueLayer<E, T, M> layer : customLayers) {
            layer.render(patch, entity, poseStack, bufferSource, packedLight, poses, bob, netHeadYaw,
                    entity.m_146909_(), partialTicks);
        }
        poseStack.m_85849_();
    }
}
