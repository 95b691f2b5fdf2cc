// Stand-in for Epic Fight's EntityPatchProvider: which patch each entity gets — players by class, others by registered type.
package yesman.epicfight.world.capabilities.provider;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class EntityPatchProvider {
    private static final Map<EntityType<?>, Function<Entity, Supplier<EntityPatch<?>>>> CAPABILITIES = new HashMap<>();

    private EntityPatchProvider() {
    }

    /** The type table EntityPatchRegistryEvent hands to mods. */
    public static Map<EntityType<?>, Function<Entity, Supplier<EntityPatch<?>>>> registry() {
        return CAPABILITIES;
    }

    /** A new patch, already constructed for the entity, or null when the entity gets none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized EntityPatch<?> createPatch(Entity entity) {
        EntityPatch patch;
        if (entity instanceof ServerPlayer) {
            patch = new ServerPlayerPatch();
        } else if (entity instanceof LocalPlayer) {
            patch = new LocalPlayerPatch();
        } else if (entity instanceof AbstractClientPlayer) {
            patch = new AbstractClientPlayerPatch<>();
        } else {
            Function<Entity, Supplier<EntityPatch<?>>> factory = CAPABILITIES.get(entity.m_6095_());
            patch = factory == null ? null : factory.apply(entity).get();
        }
        if (patch != null) {
            patch.onConstructed(entity);
        }
        return patch;
    }
}
