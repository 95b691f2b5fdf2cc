// Stand-in for Minecraft's MenuProvider: what a player opens — a menu factory.
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

/**
 * No getDisplayName here.
 */
public interface MenuProvider extends MenuConstructor {
}
