// Stand-in for Forge's ItemHandlerHelper: stacking insertion into an item handler.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    /**
     * insertItemStacked: tops up matching stacks first, then fills empty slots; returns what did
     * not fit. simulate changes nothing.
     */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.m_41619_()) {
            return stack;
        }
        if (!stack.m_41753_()) {
            // Forge offers an unstackable stack to every slot in order; this stub offers it only
            // to empty slots.
            return insertIntoEmpty(inventory, stack, simulate);
        }
        ItemStack remainder = stack;
        for (int slot = 0; slot < inventory.getSlots() && !remainder.m_41619_(); slot++) {
            ItemStack existing = inventory.getStackInSlot(slot);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, remainder)) {
                remainder = inventory.insertItem(slot, remainder, simulate);
            }
        }
        return remainder.m_41619_() ? ItemStack.f_41583_ : insertIntoEmpty(inventory, remainder, simulate);
    }

    private static ItemStack insertIntoEmpty(IItemHandler inventory, ItemStack stack, boolean simulate) {
        ItemStack remainder = stack;
        for (int slot = 0; slot < inventory.getSlots() && !remainder.m_41619_(); slot++) {
            if (inventory.getStackInSlot(slot).m_41619_()) {
                remainder = inventory.insertItem(slot, remainder, simulate);
            }
        }
        return remainder;
    }
}
