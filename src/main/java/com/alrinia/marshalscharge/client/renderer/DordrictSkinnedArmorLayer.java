/*
 * Draws the torso, leggings and boots as skinned meshes on the Epic Fight path, reusing the
 * texture paths from DordrictRenderer. Each mesh is paired with its texture once in the
 * constructor. On each draw renderLayer computes one overlay value and draws the three pairs in
 * that order, all with the same armature and pose matrices so the armor follows the body's joints.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.dordrict.DordrictBaseModel;
import com.alrinia.marshalscharge.compat.epicfight.DordrictEpicFightPatch;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.UniqueLayer;

final class DordrictSkinnedArmorLayer extends UniqueLayer<DordrictEntity, DordrictEpicFightPatch, DordrictBaseModel> {
    private final LayerMesh torso;
    private final LayerMesh leggings;
    private final LayerMesh boots;

    DordrictSkinnedArmorLayer(SkinnedMesh torso, SkinnedMesh leggings, SkinnedMesh boots) {
        this.torso = new LayerMesh(torso, DordrictRenderer.TORSO_TEXTURE);
        this.leggings = new LayerMesh(leggings, DordrictRenderer.LEGGINGS_TEXTURE);
        this.boots = new LayerMesh(boots, DordrictRenderer.BOOTS_TEXTURE);
    }

    @Override
    protected void renderLayer(
            DordrictEpicFightPatch patch,
            DordrictEntity entity,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            OpenMatrix4f[] poses,
            float bob,
            float netHeadYaw,
            float headPitch,
            float partialTicks
    ) {
        // Computed once and shared by all three meshes, the same way DordrictArmorLayer does it.
        int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);
        render(this.torso, patch, poseStack, buffer, packedLight, overlay, poses);
        render(this.leggings, patch, poseStack, buffer, packedLight, overlay, poses);
        render(this.boots, patch, poseStack, buffer, packedLight, overlay, poses);
    }

    /**
     * Builds the render type from the pair's texture, draws at 1.0F in all four color values, and
     * skins the mesh with the patch's armature and the given pose matrices.
     */
    private static void render(LayerMesh layer, DordrictEpicFightPatch patch, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int overlay, OpenMatrix4f[] poses) {
        layer.mesh().draw(
                poseStack,
                buffer,
                RenderType.m_110458_(layer.texture()),
                packedLight,
                1.0F,
                1.0F,
                1.0F,
                1.0F,
                overlay,
                patch.getArmature(),
                poses
        );
    }

    /**
     * Keeps each mesh with its own texture, so render takes a single argument per armor piece.
     */
    private record LayerMesh(SkinnedMesh mesh, ResourceLocation texture) {
    }
}
