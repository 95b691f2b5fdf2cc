/*
 * Renders the Dordrict through Epic Fight's patched path, using skinned meshes built from the same
 * baked model layers that DordrictRenderer uses. The constructor converts the base layer into the
 * default mesh, turns the torso, leggings and boots layers into a skinned armor layer, and adds
 * the back staff layer. mulPoseStack then applies the same MODEL_SCALE as the vanilla renderer, so
 * both paths draw the creature at one size.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.dordrict.DordrictBaseModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictBootsModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictEpicFightMeshes;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictLeggingsModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictTorsoModel;
import com.alrinia.marshalscharge.compat.epicfight.DordrictEpicFightPatch;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

public final class DordrictEpicFightRenderer extends PatchedLivingEntityRenderer<
        DordrictEntity,
        DordrictEpicFightPatch,
        DordrictBaseModel,
        DordrictRenderer,
        SkinnedMesh> {
    /**
     * Identifier reported by the fixed mesh accessor for the default mesh.
     */
    private static final ResourceLocation MESH_ID = ResourceLocation.fromNamespaceAndPath("marshals_charge", "dordrict_weighted");
    private final AssetAccessor<SkinnedMesh> mesh;

    public DordrictEpicFightRenderer(EntityRendererProvider.Context context, EntityType<?> entityType) {
        // The wildcard entity type goes through a raw cast to satisfy the superclass constructor's
        // generic type.
        super(context, (EntityType) entityType);
        SkinnedMesh base = DordrictEpicFightMeshes.transform(context.m_174023_(DordrictBaseModel.LAYER_LOCATION));
        this.mesh = new FixedMeshAccessor(MESH_ID, base);
        DordrictSkinnedArmorLayer armorLayer = new DordrictSkinnedArmorLayer(
                DordrictEpicFightMeshes.transform(context.m_174023_(DordrictTorsoModel.LAYER_LOCATION)),
                DordrictEpicFightMeshes.transform(context.m_174023_(DordrictLeggingsModel.LAYER_LOCATION)),
                DordrictEpicFightMeshes.transform(context.m_174023_(DordrictBootsModel.LAYER_LOCATION))
        );
        // Keyed by the class of the armor layer that DordrictRenderer adds, so the skinned armor
        // is tied to that layer.
        this.addPatchedLayer(DordrictArmorLayer.class, armorLayer);
        this.addCustomLayer(new DordrictBackStaffLayer());
    }

    public AssetAccessor<SkinnedMesh> getDefaultMesh() {
        return this.mesh;
    }

    @Override
    public void mulPoseStack(PoseStack poseStack, Armature armature, DordrictEntity entity, DordrictEpicFightPatch patch, float partialTicks) {
        // Scaling after the superclass transform applies the 1.15 factor on top of whatever the
        // superclass set up.
        super.mulPoseStack(poseStack, armature, entity, patch, partialTicks);
        poseStack.m_85841_(DordrictRenderer.MODEL_SCALE, DordrictRenderer.MODEL_SCALE, DordrictRenderer.MODEL_SCALE);
    }

    /**
     * Holds a mesh built once in the constructor; get returns it directly and inRegistry reports
     * false, since the mesh is not looked up through any registry here.
     */
    private record FixedMeshAccessor(ResourceLocation registryName, SkinnedMesh value) implements AssetAccessor<SkinnedMesh> {
        @Override
        public SkinnedMesh get() {
            return this.value;
        }

        public boolean inRegistry() {
            return false;
        }
    }
}
