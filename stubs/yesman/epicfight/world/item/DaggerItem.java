// Stand-in for Epic Fight's DaggerItem: a sword-family item with a +1 damage modifier and a fast swing.
package yesman.epicfight.world.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

public class DaggerItem extends SwordItem {

    public DaggerItem(Item.Properties properties, Tier tier) {
        super(tier, 1, -1.6F, properties);
    }
}
