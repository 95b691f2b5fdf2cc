// Stand-in for Epic Fight's EntityPatch: Epic Fight's state attached to one entity.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

public abstract class EntityPatch<T extends Entity> {
    protected T original;

    /** Called once, right after the patch is made for its entity. */
    public void onConstructed(T entity) {
        this.original = entity;
    }

    public T getOriginal() {
        return original;
    }
}
