// Stand-in for Forge's ItemTooltipEvent: the tooltip lines of a stack, editable before they are shown.
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ItemTooltipEvent extends PlayerEvent {
    private final ItemStack itemStack;
    private final List<Component> toolTip;

    /** The player may be null (tooltips built before a player exists). */
    public ItemTooltipEvent(ItemStack itemStack, Player player, List<Component> list, TooltipFlag flags) {
        super(player);
        this.itemStack = itemStack;
        this.toolTip = list;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /** The live list of lines. */
    public List<Component> getToolTip() {
        return toolTip;
    }
}
