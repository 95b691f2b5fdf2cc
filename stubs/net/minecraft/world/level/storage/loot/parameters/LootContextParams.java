// Stand-in for Minecraft's LootContextParams: the loot context keys the mod reads.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * The game also defines killer_entity, origin, tool and other keys; only three exist here.
 */
public class LootContextParams {
    public static final LootContextParam<Entity> f_81455_ = create("this_entity");
    public static final LootContextParam<Player> f_81456_ = create("last_damage_player");
    public static final LootContextParam<DamageSource> f_81457_ = create("damage_source");

    private static <T> LootContextParam<T> create(String name) {
        return new LootContextParam<>(new ResourceLocation("minecraft", name));
    }
}
