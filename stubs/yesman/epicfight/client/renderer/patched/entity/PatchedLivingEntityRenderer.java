// Stand-in for Epic Fight's PatchedLivingEntityRenderer.
package yesman.epicfight.client.renderer.patched.entity;

public class PatchedLivingEntityRenderer<E extends net.minecraft.world.entity.LivingEntity, T extends yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<E>, M extends net.minecraft.client.model.EntityModel<E>, R extends net.minecraft.client.renderer.entity.LivingEntityRenderer<E,M>, AM extends yesman.epicfight.api.client.model.SkinnedMesh> {
}
