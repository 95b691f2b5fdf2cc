// Stand-in for Minecraft's TransientCraftingContainer.
package net.minecraft.world.inventory;

public class TransientCraftingContainer implements net.minecraft.world.inventory.CraftingContainer {
}
