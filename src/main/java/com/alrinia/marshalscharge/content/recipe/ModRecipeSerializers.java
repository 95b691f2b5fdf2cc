/*
 * Registers the serializer of CountedShapedRecipe under counted_shaped in the marshals_charge
 * namespace on Forge's recipe-serializer registry. CountedShapedRecipe looks up COUNTED_SHAPED as
 * its own serializer. Because of that, register must be called with the mod event bus before any
 * recipe of this type is loaded or sent.
 */
package com.alrinia.marshalscharge.content.recipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipeSerializers {

    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "marshals_charge");

    public static final RegistryObject<RecipeSerializer<CountedShapedRecipe>> COUNTED_SHAPED =
            SERIALIZERS.register("counted_shaped", CountedShapedRecipe.Serializer::new);

    private ModRecipeSerializers() {
    }

    public static void register(IEventBus modEventBus) {
        SERIALIZERS.register(modEventBus);
    }
}
