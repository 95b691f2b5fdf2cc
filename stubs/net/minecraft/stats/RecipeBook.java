// Stand-in for Minecraft's RecipeBook: the recipe ids a player has unlocked.
package net.minecraft.stats;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;

public class RecipeBook {
    protected final Set<ResourceLocation> known = new LinkedHashSet<>();

    /** contains(recipe) */
    public boolean m_12709_(Recipe<?> recipe) {
        return known.contains(recipe.m_6423_());
    }

    /** contains(id) */
    public boolean m_12711_(ResourceLocation id) {
        return known.contains(id);
    }

    /** copyOverData: takes the other book's unlocked recipes. */
    public void copyFrom(RecipeBook other) {
        known.clear();
        // Only unlocked ids are copied; the game's copyOverData also copies highlights and book
        // settings.
        known.addAll(other.known);
    }
}
