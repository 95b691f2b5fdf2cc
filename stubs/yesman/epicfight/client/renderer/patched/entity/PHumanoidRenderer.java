// Stand-in for Epic Fight's PHumanoidRenderer.
package yesman.epicfight.client.renderer.patched.entity;

public class PHumanoidRenderer<E extends net.minecraft.world.entity.LivingEntity, T extends yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<E>, M extends net.minecraft.client.model.HumanoidModel<E>, R extends net.minecraft.client.renderer.entity.LivingEntityRenderer<E,M>, AM extends yesman.epicfight.api.client.model.SkinnedMesh> extends yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer<E,T,M,R,AM> {
}
