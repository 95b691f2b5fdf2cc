// Stand-in for Epic Fight's EntityPatchRegistryEvent: mods map their entity types to patch factories.
package yesman.epicfight.api.forgeevent;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.provider.EntityPatchProvider;

public class EntityPatchRegistryEvent extends Event {

    public EntityPatchRegistryEvent() {
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    public Map<EntityType<?>, Function<Entity, Supplier<EntityPatch<?>>>> getTypeEntry() {
        return EntityPatchProvider.registry();
    }
}
