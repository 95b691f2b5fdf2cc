// Stand-in for Minecraft's RecipeType: the station a recipe is made at (the crafting grid, the smithing table).
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

public interface RecipeType<T extends Recipe<?>> {
    /** CRAFTING: the recipes of the crafting grid. */
    RecipeType<Recipe<CraftingContainer>> f_44107_ = named("crafting");
    /** SMITHING: the recipes of the smithing table. */
    RecipeType<SmithingTransformRecipe> f_44113_ = named("smithing");

    /**
     * These types go into no registry, unlike Minecraft's, which registers each type under its id.
     */
    private static <T extends Recipe<?>> RecipeType<T> named(String name) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
