/*
 * Epic Fight's patched renderer for Chandra, built on the Alex humanoid mesh. Its constructor
 * bakes Chandra's four armor model layers into skinned meshes, splitting the chest into a uniform
 * mesh and a separate rigid-decoration mesh. It installs them all as one
 * ChandraSkinnedUniformLayer, registered against the vanilla HumanoidArmorLayer class. That layer
 * then decides each frame which pieces to draw from what the entity wears.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.ChandraBootsModel;
import com.alrinia.marshalscharge.client.model.ChandraChestModel;
import com.alrinia.marshalscharge.client.model.ChandraHeadModel;
import com.alrinia.marshalscharge.client.model.ChandraLeggingsModel;
import com.alrinia.marshalscharge.client.model.ChandraModel;
import com.alrinia.marshalscharge.client.model.chandra.ChandraEpicFightMeshes;
import com.alrinia.marshalscharge.compat.epicfight.ChandraEpicFightPatch;
import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorItem;

import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

/**
 * Epic Fight renderer for Chandra on the Alex mesh, with her armor drawn as skinned meshes.
 */
public final class ChandraEpicFightRenderer extends PHumanoidRenderer<
        ChandraEntity,
        ChandraEpicFightPatch,
        ChandraModel,
        ChandraRenderer,
        HumanoidMesh
        > {

    public ChandraEpicFightRenderer(EntityRendererProvider.Context context, EntityType<?> entityType) {
        super(Meshes.ALEX, context, entityType);

        // Built once up front because chest() yields two meshes, and both are passed to the layer
        // below.
        ChandraEpicFightMeshes.ChestMeshes chandraChest =
                ChandraEpicFightMeshes.chest(context.m_174023_(ChandraChestModel.LAYER_LOCATION));

        // Meshes are built once per renderer construction, not per frame. The argument order must
        // match the layer constructor: head, chest uniform, chest decorations, leggings, boots.
        addPatchedLayerAlways(
                HumanoidArmorLayer.class,
                new ChandraSkinnedUniformLayer(
                        ChandraEpicFightMeshes.armor(
                                ArmorItem.Type.HELMET,
                                context.m_174023_(ChandraHeadModel.LAYER_LOCATION)
                        ),
                        chandraChest.uniform(),
                        chandraChest.rigidDecorations(),
                        ChandraEpicFightMeshes.armor(
                                ArmorItem.Type.LEGGINGS,
                                context.m_174023_(ChandraLeggingsModel.LAYER_LOCATION)
                        ),
                        ChandraEpicFightMeshes.armor(
                                ArmorItem.Type.BOOTS,
                                context.m_174023_(ChandraBootsModel.LAYER_LOCATION)
                        )
                )
        );
    }
}
