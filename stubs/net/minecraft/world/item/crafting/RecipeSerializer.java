// Stand-in for Minecraft's RecipeSerializer: reads a recipe type from JSON and moves it over the network.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    /** fromJson */
    T m_6729_(ResourceLocation id, JsonObject json);

    /** fromNetwork */
    T m_8005_(ResourceLocation id, FriendlyByteBuf buffer);

    /** toNetwork */
    void m_6178_(FriendlyByteBuf buffer, T recipe);

    /** The vanilla serializers held here by path (minecraft namespace), for the serializer registry to start from. */
    static Map<String, RecipeSerializer<?>> bootstrapEntries() {
        // Only two serializers are listed; Minecraft registers many more, such as
        // crafting_shapeless and smelting.
        Map<String, RecipeSerializer<?>> entries = new LinkedHashMap<>();
        entries.put("crafting_shaped", ShapedRecipe.SERIALIZER);
        entries.put("smithing_transform", SmithingTransformRecipe.SERIALIZER);
        return entries;
    }
}
