// Stand-in for Epic Fight's MobPatch.
package yesman.epicfight.world.capabilities.entitypatch;

public abstract class MobPatch<T extends net.minecraft.world.entity.Mob> extends yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<T> {
}
