/*
 * Registers the codec of RogueLootMongerModifier as the loot-modifier serializer named
 * rogue_loot_monger, in the marshals_charge namespace. The DeferredRegister does nothing until
 * register hooks it to the mod event bus. ROGUE_LOOT_MONGER only resolves to the codec after Forge
 * has run registration on that bus, so nothing should call get() on it earlier.
 */
package com.alrinia.marshalscharge.content.loot;

import com.alrinia.marshalscharge.rpg.rogue.RogueLootMongerModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModLootModifiers {

    /**
     * Loot-modifier serializers register against the dedicated
     * {@code forge:global_loot_modifier_serializers} registry.
     */
    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "marshals_charge");

    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> ROGUE_LOOT_MONGER =
            SERIALIZERS.register("rogue_loot_monger", () -> RogueLootMongerModifier.CODEC);

    private ModLootModifiers() {
    }

    /**
     * Call during mod setup with the mod event bus; without this call the serializer is never
     * added and loot modifier JSON naming rogue_loot_monger has no codec to decode with.
     */
    public static void register(IEventBus modEventBus) {
        SERIALIZERS.register(modEventBus);
    }
}
