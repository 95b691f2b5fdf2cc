// Stand-in for Minecraft's BuiltInRegistries: vanilla-style views over the one registry store that ForgeRegistries holds.
package net.minecraft.core.registries;

import java.util.Optional;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public final class BuiltInRegistries {
    /** BLOCK */
    public static final Registry<Block> f_256975_ = view(ForgeRegistries.BLOCKS);
    /** ITEM */
    public static final Registry<Item> f_257033_ = view(ForgeRegistries.ITEMS);
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = view(ForgeRegistries.ENTITY_TYPES);
    /** VILLAGER_TYPE: not a Forge registry, so held here; VillagerType's constants fill it. */
    public static final Registry<VillagerType> f_256934_ = new MappedRegistry<>(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("villager_type")),
            "net.minecraft.world.entity.npc.VillagerType");

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> view(IForgeRegistry<T> store) {
        return new Registry<>() {
            @Override
            public ResourceKey<? extends Registry<T>> key() {
                return store.getRegistryKey();
            }

            /** An unregistered value maps to the registry's default id (air) where it has one, as in the game. */
            @Override
            public ResourceLocation m_7981_(T value) {
                ResourceLocation id = store.getKey(value);
                return id != null ? id : store.getDefaultKey();
            }

            /** Empty for an unknown id, even where lookups by id fall back to a default entry. */
            @Override
            public Optional<T> m_6612_(ResourceLocation id) {
                return store.containsKey(id) ? Optional.ofNullable(store.getValue(id)) : Optional.empty();
            }

            @Override
            public T register(ResourceLocation id, T value) {
                store.register(id, value);
                return value;
            }

            @Override
            public String toString() {
                return "BuiltInRegistry[" + store.getRegistryName() + "]";
            }
        };
    }
}
