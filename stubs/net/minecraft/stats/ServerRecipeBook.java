// Stand-in for Minecraft's ServerRecipeBook: a server player's recipe book, saved with the player.
package net.minecraft.stats;

import java.util.Collection;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;

public class ServerRecipeBook extends RecipeBook {
    /** addRecipes: unlocks the recipes and returns how many were new. */
    public int addRecipes(Collection<Recipe<?>> recipes) {
        int added = 0;
        for (Recipe<?> recipe : recipes) {
            // Unlike the game, special recipes are unlocked and counted too, and nothing is
            // highlighted or sent.
            if (known.add(recipe.m_6423_())) {
                added++;
            }
        }
        return added;
    }

    /** removeRecipes: locks the recipes again and returns how many were known. */
    public int removeRecipes(Collection<Recipe<?>> recipes) {
        int removed = 0;
        for (Recipe<?> recipe : recipes) {
            if (known.remove(recipe.m_6423_())) {
                removed++;
            }
        }
        return removed;
    }

    /** toNbt */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag recipes = new ListTag();
        for (ResourceLocation id : known) {
            recipes.add(StringTag.m_129297_(id.toString()));
        }
        tag.m_128365_("recipes", recipes);
        return tag;
    }

    /** fromNbt: ids that are not valid resource locations are skipped. */
    public void load(CompoundTag tag) {
        known.clear();
        ListTag recipes = tag.m_128437_("recipes", Tag.TAG_STRING);
        for (int index = 0; index < recipes.size(); index++) {
            ResourceLocation id = ResourceLocation.m_135820_(recipes.m_128778_(index));
            // Ids with no loaded recipe are kept; the game drops them.
            if (id != null) {
                known.add(id);
            }
        }
    }
}
