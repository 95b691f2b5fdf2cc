// Stand-in for Minecraft's FoodData.
package net.minecraft.world.food;

public class FoodData {
}
