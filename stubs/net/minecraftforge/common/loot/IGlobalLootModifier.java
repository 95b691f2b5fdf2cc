// Stand-in for Forge's IGlobalLootModifier: a data-driven change applied to every loot roll, read through its codec.
package net.minecraftforge.common.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /** A JSON array of vanilla loot conditions. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = json -> {
        if (json == null || !json.isJsonArray()) {
            throw new JsonParseException("Expected an array of loot conditions: " + json);
        }
        JsonArray array = json.getAsJsonArray();
        LootItemCondition[] conditions = new LootItemCondition[array.size()];
        for (int i = 0; i < conditions.length; i++) {
            conditions[i] = LootItemCondition.fromJson(array.get(i));
        }
        return conditions;
    };

    /** apply: the loot after this modifier. */
    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    /** codec: how this modifier is read (its serializer-registry entry). */
    Codec<? extends IGlobalLootModifier> codec();
}
