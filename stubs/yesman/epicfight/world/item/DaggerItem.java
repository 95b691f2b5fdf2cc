// Stand-in for Epic Fight's DaggerItem.
package yesman.epicfight.world.item;

public class DaggerItem extends net.minecraft.world.item.SwordItem {
}
