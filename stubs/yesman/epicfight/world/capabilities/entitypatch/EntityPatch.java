// Stand-in for Epic Fight's EntityPatch.
package yesman.epicfight.world.capabilities.entitypatch;

public abstract class EntityPatch<T extends net.minecraft.world.entity.Entity> {
}
