// Stand-in for Minecraft's SwordItem.
package net.minecraft.world.item;

public class SwordItem extends net.minecraft.world.item.Item {
}
