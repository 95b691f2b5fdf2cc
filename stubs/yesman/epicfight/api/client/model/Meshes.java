// Stand-in for Epic Fight's Meshes: the built-in biped meshes, baked from the placeholder player models.
package yesman.epicfight.api.client.model;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;
import yesman.epicfight.client.mesh.HumanoidMesh;

public class Meshes {
    public static final AssetAccessor<HumanoidMesh> BIPED = biped("entity/biped", false);
    public static final AssetAccessor<HumanoidMesh> ALEX = biped("entity/biped_slim_arm", true);

    private Meshes() {
    }

    /**
     * Bakes the meshes from vanilla player models, unlike Epic Fight, which reads them from its
     * model assets.
     */
    private static AssetAccessor<HumanoidMesh> biped(String path, boolean slim) {
        PlayerModel<?> model = new PlayerModel<>(
                LayerDefinition.m_171565_(PlayerModel.createMesh(CubeDeformation.f_171458_, slim), 64, 64).m_171564_(),
                slim);
        HumanoidMesh mesh = new HumanoidMesh(HumanoidModelBaker.VANILLA_TRANSFORMER.transformArmorModel(model));
        mesh.initialize();
        return new BuiltInMesh(new ResourceLocation("epicfight", path), mesh);
    }

    private record BuiltInMesh(ResourceLocation registryName, HumanoidMesh mesh) implements AssetAccessor<HumanoidMesh> {
        @Override
        public HumanoidMesh get() {
            return mesh;
        }

        @Override
        public boolean inRegistry() {
            return true;
        }
    }
}
