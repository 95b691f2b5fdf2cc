// Stand-in for Minecraft's Container: a fixed number of item slots that can be read, set and emptied.
package net.minecraft.world;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getContainerSize */
    int m_6643_();

    /** getItem */
    ItemStack m_8020_(int slot);

    /** removeItem: takes up to amount from the slot. */
    ItemStack m_7407_(int slot, int amount);

    /** removeItemNoUpdate: takes the whole slot. */
    ItemStack m_8016_(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);

    /** setChanged */
    void m_6596_();

    /** clearContent */
    void m_6211_();

    /** getMaxStackSize: the most one slot holds, whatever the item. */
    default int m_6893_() {
        return 64;
    }

    /** countItem: how many of the item all slots hold together. */
    default int m_18947_(Item item) {
        int total = 0;
        for (int slot = 0; slot < m_6643_(); slot++) {
            ItemStack stack = m_8020_(slot);
            if (stack.m_41720_() == item) {
                total += stack.m_41613_();
            }
        }
        return total;
    }
}
