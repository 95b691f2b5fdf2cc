// Stand-in for Minecraft's CreativeModeTab: a tab of the creative inventory (known here only by its registry key).
package net.minecraft.world.item;

/**
 * Empty in this stub; Minecraft's tab carries a title, an icon and its displayed items.
 */
public class CreativeModeTab {
}
