// Stand-in for Epic Fight's LivingEntityPatch.
package yesman.epicfight.world.capabilities.entitypatch;

public abstract class LivingEntityPatch<T extends net.minecraft.world.entity.LivingEntity> extends yesman.epicfight.world.capabilities.entitypatch.EntityPatch<T> {
}
