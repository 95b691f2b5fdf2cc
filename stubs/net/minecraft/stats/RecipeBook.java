// Stand-in for Minecraft's RecipeBook.
package net.minecraft.stats;

public class RecipeBook {
}
