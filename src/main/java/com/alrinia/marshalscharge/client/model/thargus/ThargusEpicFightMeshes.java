/*
 * Builds Epic Fight skinned meshes for Thargus. The hood goes through ThargusHoodModel's humanoid
 * adapter and each armor slot through MarshalArmorModelClient's. Both then share one step that
 * runs Epic Fight's vanilla armor transformer and initializes the result.
 */
package com.alrinia.marshalscharge.client.model.thargus;

import com.alrinia.marshalscharge.client.model.MarshalArmorModelClient;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.item.ArmorItem;

import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;

/** Adapts Thargus Minecraft models so Epic Fight can skin and render them. */
public final class ThargusEpicFightMeshes {
    private ThargusEpicFightMeshes() {
    }

    public static SkinnedMesh hood(ModelPart legacyRoot) {
        return transform(ThargusHoodModel.asHumanoidModel(legacyRoot));
    }

    public static SkinnedMesh armor(ArmorItem.Type slot, ModelPart legacyRoot) {
        return transform(MarshalArmorModelClient.adapt(slot, legacyRoot));
    }

    /**
     * Shared, so both entry points initialize their mesh the same way before returning it.
     */
    private static SkinnedMesh transform(HumanoidModel<?> model) {
        SkinnedMesh mesh = HumanoidModelBaker.VANILLA_TRANSFORMER.transformArmorModel(model);
        mesh.initialize();
        return mesh;
    }
}
