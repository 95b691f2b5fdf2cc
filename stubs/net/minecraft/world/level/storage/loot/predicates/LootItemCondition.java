// Stand-in for Minecraft's LootItemCondition: a condition a loot roll must pass, read from its JSON form.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public interface LootItemCondition extends Predicate<LootContext> {

    /**
     * Reads {"condition": id, ...}: {@code minecraft:killed_by_player} (a player dealt the last
     * damage) and {@code minecraft:random_chance} ({"chance": f}, one roll of the context random).
     */
    static LootItemCondition fromJson(JsonElement json) {
        JsonObject object = GsonHelper.m_13918_(json, "condition");
        String type = GsonHelper.m_13906_(object, "condition");
        String id = type.contains(":") ? type : "minecraft:" + type;
        if (id.equals("minecraft:killed_by_player")) {
            return context -> context.m_78953_(LootContextParams.f_81456_) != null;
        }
        if (id.equals("minecraft:random_chance")) {
            double chance = GsonHelper.m_144784_(object, "chance");
            return context -> context.m_230907_().m_188501_() < chance;
        }
        // Only two of the game's condition types are known here; others, such as inverted or
        // random_chance_with_looting, throw instead of being read.
        throw new JsonParseException("Unknown loot condition type: " + type);
    }
}
