// Stand-in for Epic Fight's PPlayerRenderer: a player drawn on the biped mesh, with its worn armour as Epic Fight's armour meshes.
package yesman.epicfight.client.renderer.patched.entity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.client.mesh.HumanoidMesh;
import yesman.epicfight.client.renderer.patched.layer.WearableItemLayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;

public class PPlayerRenderer extends PHumanoidRenderer<AbstractClientPlayer, AbstractClientPlayerPatch<AbstractClientPlayer>,
        PlayerModel<AbstractClientPlayer>, PlayerRenderer, HumanoidMesh> {

    public PPlayerRenderer(EntityRendererProvider.Context context) {
        super(Meshes.BIPED, context, EntityType.f_20532_);
        addPatchedLayer(HumanoidArmorLayer.class, new WearableItemLayer<>());
    }
}
