// Stand-in for Forge's ItemTossEvent: a player threw an item out of the inventory.
package net.minecraftforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;

public class ItemTossEvent extends EntityEvent {
    public ItemTossEvent(ItemEntity entityItem, Player player) {
        // The player argument is dropped, whereas Forge's event keeps it and returns it from
        // getPlayer.
        super(entityItem);
    }

    @Override
    public ItemEntity getEntity() {
        return (ItemEntity) super.getEntity();
    }
}
