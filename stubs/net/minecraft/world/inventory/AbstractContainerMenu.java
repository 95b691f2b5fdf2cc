// Stand-in for Minecraft's AbstractContainerMenu: an open menu — its id, its slots, the stack held on the cursor.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** containerId: names the menu in packets between client and server. */
    public final int f_38840_;
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private ItemStack carried = ItemStack.f_41583_;
    private int broadcasts;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.f_38840_ = containerId;
    }

    /** quickMoveStack: shift-click of a slot; returns what moved, EMPTY when nothing did. */
    public abstract ItemStack m_7648_(Player player, int slot);

    /** stillValid: whether the player may keep the menu open. */
    public abstract boolean m_6875_(Player player);

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** getSlot */
    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    /** getCarried: the stack on the cursor. */
    public ItemStack m_142621_() {
        return carried;
    }

    /** setCarried */
    public void m_142503_(ItemStack stack) {
        this.carried = stack;
    }

    /** broadcastChanges: the menu's contents go out to the viewer; here only counted. */
    public void m_38946_() {
        // Nothing is sent here, unlike Minecraft, which syncs changed slots and the carried stack
        // to the menu's listeners.
        broadcasts++;
    }

    /** slotsChanged: a container behind some slots changed. */
    public void m_6199_(Container container) {
        m_38946_();
    }

    /** removed: the menu closes; a stack left on the cursor goes back to the player, or is dropped. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            returnToPlayer(player, carried);
            carried = ItemStack.f_41583_;
        }
    }

    /** Puts the stack into the player's inventory; what does not fit is dropped at the player. */
    public static void returnToPlayer(Player player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * moveItemStackTo: merges the stack into the slots startIndex..endIndex-1 (backwards when
     * reverse), first onto equal stacks, then into empty slots; true when any of it moved.
     */
    protected boolean m_38903_(ItemStack stack, int startIndex, int endIndex, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int i = 0; i < endIndex - startIndex && !stack.m_41619_(); i++) {
                Slot slot = f_38839_.get(reverse ? endIndex - 1 - i : startIndex + i);
                ItemStack there = slot.m_7993_();
                if (!there.m_41619_() && ItemStack.m_150942_(stack, there)) {
                    int room = slot.m_5866_(there) - there.m_41613_();
                    int step = Math.min(room, stack.m_41613_());
                    if (step > 0) {
                        there.m_41769_(step);
                        stack.m_41774_(step);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        // This keeps filling further empty slots until the stack is gone, while Minecraft stops
        // after placing into the first empty slot.
        for (int i = 0; i < endIndex - startIndex && !stack.m_41619_(); i++) {
            Slot slot = f_38839_.get(reverse ? endIndex - 1 - i : startIndex + i);
            if (!slot.m_6657_() && slot.m_5857_(stack)) {
                int step = Math.min(slot.m_5866_(stack), stack.m_41613_());
                slot.m_5852_(stack.m_41620_(step));
                moved = true;
            }
        }
        return moved;
    }
}
