// Stand-in for Minecraft's ArmorItem.
package net.minecraft.world.item;

public class ArmorItem extends net.minecraft.world.item.Item {

    public static enum Type {
        ;
    }
}
