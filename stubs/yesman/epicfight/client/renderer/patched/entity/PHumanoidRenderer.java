// Stand-in for Epic Fight's PHumanoidRenderer: a patched renderer over a given humanoid mesh.
package yesman.epicfight.client.renderer.patched.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.model.SkinnedMesh;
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
    }

    @Override
    public AssetAccessor<AM> getDefaultMesh() {
        return mesh;
    }

    /** Same as addPatchedLayer: the layer replaces the vanilla one whether or not that renderer has it. */
    public void addPatchedLayerAlways(Class<?> originalLayerClass, UniqueLayer<E, T, M> layer) {
        addPatchedLayer(originalLayerClass, layer);
    }
}
