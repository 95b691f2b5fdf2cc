/*
 * Draws Chandra's custom armor as Epic Fight skinned meshes deformed by the current armature
 * poses. Each frame, renderLayer checks the four equipment slots and draws a piece only if the
 * worn stack is the matching Chandra item, so other armor in a slot gets nothing from this layer.
 * The chest draws two meshes, the uniform and its rigid decorations, which share one texture.
 * Every draw goes through the render helper with untinted, fully opaque colour and the entity's
 * overlay.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.ChandraModel;
import com.alrinia.marshalscharge.compat.epicfight.ChandraEpicFightPatch;
import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.UniqueLayer;

/** Renders each of Chandra's armor pieces as a skinned mesh on the Epic Fight armature when the matching item is worn. */
final class ChandraSkinnedUniformLayer
        extends UniqueLayer<ChandraEntity, ChandraEpicFightPatch, ChandraModel> {
    /**
     * Paths resolve under the armor model texture folder; the chest texture serves both chest
     * meshes.
     */
    private static final ResourceLocation HEAD_TEXTURE = texture("chandra_head_texture.png");
    private static final ResourceLocation CHEST_TEXTURE = texture("chandra_torso_texture.png");
    private static final ResourceLocation LEGGINGS_TEXTURE = texture("chandra_legs_texture.png");
    private static final ResourceLocation BOOTS_TEXTURE = texture("chandra_boots_texture.png");

    private final LayerMesh head;
    private final LayerMesh chest;
    private final LayerMesh rigidChestDecorations;
    private final LayerMesh leggings;
    private final LayerMesh boots;

    ChandraSkinnedUniformLayer(
            SkinnedMesh head,
            SkinnedMesh chest,
            SkinnedMesh rigidChestDecorations,
            SkinnedMesh leggings,
            SkinnedMesh boots
    ) {
        this.head = new LayerMesh(head, HEAD_TEXTURE);
        this.chest = new LayerMesh(chest, CHEST_TEXTURE);
        this.rigidChestDecorations = new LayerMesh(rigidChestDecorations, CHEST_TEXTURE);
        this.leggings = new LayerMesh(leggings, LEGGINGS_TEXTURE);
        this.boots = new LayerMesh(boots, BOOTS_TEXTURE);
    }

    @Override
    protected void renderLayer(
            ChandraEpicFightPatch patch,
            ChandraEntity entity,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            OpenMatrix4f[] poses,
            float bob,
            float netHeadYaw,
            float headPitch,
            float partialTicks
    ) {
        // Computed once and shared by every piece, so all worn pieces show the same damage overlay
        // in a frame.
        int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);

        // The checks are independent, so any combination of the four pieces can draw in one frame.
        if (entity.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.CHANDRA_HEADPIECE.get())) {
            render(head, patch, poseStack, bufferSource, packedLight, overlay, poses);
        }
        if (entity.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.CHANDRA_CHESTPIECE.get())) {
            render(chest, patch, poseStack, bufferSource, packedLight, overlay, poses);
            // Decorations draw right after the uniform with the same texture, and only when the
            // chestpiece is worn.
            render(rigidChestDecorations, patch, poseStack, bufferSource, packedLight, overlay, poses);
        }
        if (entity.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.CHANDRA_LEGGINGS.get())) {
            render(leggings, patch, poseStack, bufferSource, packedLight, overlay, poses);
        }
        if (entity.m_6844_(EquipmentSlot.FEET).m_150930_(ModItems.CHANDRA_BOOTS.get())) {
            render(boots, patch, poseStack, bufferSource, packedLight, overlay, poses);
        }
    }

    private static void render(
            LayerMesh layer,
            ChandraEpicFightPatch patch,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int overlay,
            OpenMatrix4f[] poses
    ) {
        // Colour factors of 1.0 leave the texture untinted and opaque. The poses array comes from
        // this frame's animation, so the mesh follows the armature.
        layer.mesh().draw(
                poseStack,
                bufferSource,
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

    private static ResourceLocation texture(String file) {
        return ResourceLocation.fromNamespaceAndPath("marshals_charge", "textures/models/armor/" + file);
    }

    /**
     * Pairs each mesh with the one texture it is always drawn with.
     */
    private record LayerMesh(SkinnedMesh mesh, ResourceLocation texture) {
    }
}
