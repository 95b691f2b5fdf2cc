// Stand-in for Minecraft's RecipeManager.
package net.minecraft.world.item.crafting;

public class RecipeManager {
}
