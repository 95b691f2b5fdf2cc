// Stand-in for Minecraft's ItemDisplayContext: where an item model is being drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIXED,
    GUI
}
