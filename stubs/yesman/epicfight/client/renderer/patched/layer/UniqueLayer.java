// Stand-in for Epic Fight's UniqueLayer.
package yesman.epicfight.client.renderer.patched.layer;

public class UniqueLayer<E extends net.minecraft.world.entity.LivingEntity, T extends yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<E>, M extends net.minecraft.client.model.EntityModel<E>> {
}
