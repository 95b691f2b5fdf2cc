/*
 * Draws up to four skinned armor meshes over a Thargus entity inside the Epic Fight patched
 * renderer, one for each equipment slot, and only when that slot holds the matching Marshal Stride
 * item. At construction, each mesh is paired with its texture in a LayerMesh record. renderLayer
 * checks the head, chest, legs and feet slots in that order and passes each matching pair to
 * render. render draws the mesh with the patch's armature and the supplied pose matrices. Texture
 * paths are resolved under the marshals_charge namespace with a textures/ prefix.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.ThargusModel;
import com.alrinia.marshalscharge.compat.epicfight.ThargusEpicFightPatch;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;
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

final class ThargusSkinnedUniformLayer
        extends UniqueLayer<ThargusEntity, ThargusEpicFightPatch, ThargusModel> {

    /**
     * The helmet slot draws the hood mesh with this entity texture, while the other three pieces
     * use textures from the armor folder.
     */
    private static final ResourceLocation HOOD_TEXTURE = texture("entity/thargus_hood.png");
    private static final ResourceLocation CHEST_TEXTURE = texture(
            "models/armor/marshal_stride_chestplate.png");
    private static final ResourceLocation LEGGINGS_TEXTURE = texture(
            "models/armor/marshal_stride_leggings.png");
    private static final ResourceLocation BOOTS_TEXTURE = texture(
            "models/armor/marshal_stride_boots.png");

    /**
     * The four mesh and texture pairs are fixed when the layer is built and never change
     * afterwards.
     */
    private final LayerMesh hood;
    private final LayerMesh chest;
    private final LayerMesh leggings;
    private final LayerMesh boots;

    /**
     * The mesh arguments are matched by position to the hood, chest, leggings and boots textures.
     * Passing them in a different order would pair a mesh with the wrong texture and the wrong
     * slot.
     */
    ThargusSkinnedUniformLayer(
            SkinnedMesh hood,
            SkinnedMesh chest,
            SkinnedMesh leggings,
            SkinnedMesh boots
    ) {
        this.hood = new LayerMesh(hood, HOOD_TEXTURE);
        this.chest = new LayerMesh(chest, CHEST_TEXTURE);
        this.leggings = new LayerMesh(leggings, LEGGINGS_TEXTURE);
        this.boots = new LayerMesh(boots, BOOTS_TEXTURE);
    }

    @Override
    protected void renderLayer(
            ThargusEpicFightPatch patch,
            ThargusEntity entity,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            OpenMatrix4f[] poses,
            float bob,
            float netHeadYaw,
            float headPitch,
            float partialTicks
    ) {
        // The overlay value is computed once per call and shared by every piece drawn below, so
        // all pieces get the same overlay for this entity in this frame.
        int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);
        // Each slot's stack is tested against one registered item. A different item in the slot
        // skips that piece, and the four checks do not depend on each other.
        if (entity.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.MARSHAL_STRIDE_HELMET.get())) {
            render(hood, patch, poseStack, bufferSource, packedLight, overlay, poses);
        }
        if (entity.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.MARSHAL_STRIDE_CHESTPLATE.get())) {
            render(chest, patch, poseStack, bufferSource, packedLight, overlay, poses);
        }
        if (entity.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.MARSHAL_STRIDE_LEGGINGS.get())) {
            render(leggings, patch, poseStack, bufferSource, packedLight, overlay, poses);
        }
        if (entity.m_6844_(EquipmentSlot.FEET).m_150930_(ModItems.MARSHAL_STRIDE_BOOTS.get())) {
            render(boots, patch, poseStack, bufferSource, packedLight, overlay, poses);
        }
    }

    private static void render(
            LayerMesh layer,
            ThargusEpicFightPatch patch,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int overlay,
            OpenMatrix4f[] poses
    ) {
        // The render type is built from the layer's own texture on every draw. The same four 1.0F
        // arguments are passed for every piece, and the armature from the patch is combined with
        // the caller's pose matrices.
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

    /**
     * For example, texture("entity/thargus_hood.png") yields
     * marshals_charge:textures/entity/thargus_hood.png.
     */
    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("marshals_charge", "textures/" + path);
    }

    /**
     * Keeps each mesh together with the texture it is drawn with.
     */
    private record LayerMesh(SkinnedMesh mesh, ResourceLocation texture) {
    }
}
