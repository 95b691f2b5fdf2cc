// Stand-in for Epic Fight's PHumanoidRenderer: a patched renderer over a given humanoid mesh, with the held items at its hands.
package yesman.epicfight.client.renderer.patched.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.UniqueLayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PHumanoidRenderer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends HumanoidModel<E>,
        R extends LivingEntityRenderer<E, M>, AM extends SkinnedMesh> extends PatchedLivingEntityRenderer<E, T, M, R, AM> {
    private final AssetAccessor<AM> mesh;

    @SuppressWarnings("unchecked")
    public PHumanoidRenderer(AssetAccessor<? extends AM> mesh, EntityRendererProvider.Context context,
            EntityType<?> entityType) {
        super(context, (EntityType<E>) entityType);
        this.mesh = (AssetAccessor<AM>) mesh;
        // Only the held-item layer is patched in this stub; Epic Fight's PHumanoidRenderer also
        // replaces other vanilla layers, such as the armour layer.
        addPatchedLayer(ItemInHandLayer.class, new HeldItemLayer<>());
    }

    @Override
    public AssetAccessor<AM> getDefaultMesh() {
        return mesh;
    }

    /** The held items at the armature's tool joints, drawn as the item-in-hand layer draws them. */
    private static final class HeldItemLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends HumanoidModel<E>>
            extends UniqueLayer<E, T, M> {
        /** Tool_R and Tool_L of the biped armature. */
        private static final int RIGHT_TOOL_JOINT = 14;
        private static final int LEFT_TOOL_JOINT = 19;

        @Override
        protected void renderLayer(T patch, E entity, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                OpenMatrix4f[] poses, float bob, float netHeadYaw, float headPitch, float partialTicks) {
            if (poses.length > LEFT_TOOL_JOINT) {
                renderItem(entity, entity.m_21205_(), poses[RIGHT_TOOL_JOINT], false, poseStack, bufferSource, packedLight);
                renderItem(entity, entity.m_21206_(), poses[LEFT_TOOL_JOINT], true, poseStack, bufferSource, packedLight);
            }
        }

        private static void renderItem(LivingEntity entity, ItemStack stack, OpenMatrix4f joint, boolean leftHand,
                PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
            if (stack.m_41619_()) {
                return;
            }
            poseStack.m_85836_();
            MathUtils.mulStack(poseStack, joint);
            Minecraft.m_91087_().m_91291_().m_269491_(entity, stack, leftHand
                    ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    leftHand, poseStack, bufferSource, entity.m_9236_(), packedLight, OverlayTexture.f_118083_,
                    entity.m_19879_());
            poseStack.m_85849_();
        }
    }

    /** Same as addPatchedLayer: the layer replaces the vanilla one whether or not that renderer has it. */
    public void addPatchedLayerAlways(Class<?> originalLayerClass, UniqueLayer<E, T, M> layer) {
        addPatchedLayer(originalLayerClass, layer);
    }
}
