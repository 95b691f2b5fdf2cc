// Stand-in for Epic Fight's UniqueLayer: a layer an Epic Fight renderer draws with the armature's poses.
package yesman.epicfight.client.renderer.patched.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class UniqueLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends EntityModel<E>> {

    /** Called by the patched renderer after the body mesh is drawn. */
    public void render(T patch, E entity, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
            OpenMatrix4f[] poses, float bob, float netHeadYaw, float headPitch, float partialTicks) {
        renderLayer(patch, entity, poseStack, bufferSource, packedLight, poses, bob, netHeadYaw, headPitch,
                partialTicks);
    }

    protected abstract void renderLayer(T patch, E entity, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, OpenMatrix4f[] poses, float bob, float netHeadYaw, float headPitch, float partialTicks);
}
