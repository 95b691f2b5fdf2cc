// Stand-in for Minecraft's InventoryMenu: the player's own menu (always open underneath) — worn armour, main inventory, hotbar and offhand (no 2x2 crafting here).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    /**
     * Menu slots here are 0-3 armour, 4-30 main, 31-39 hotbar and 40 offhand, while Minecraft's
     * menu has the crafting result and grid at 0-4, so its armour starts at 5 and its offhand is
     * 45.
     */
    private static final int MAIN_START = 4;
    private static final int HOTBAR_START = 31;
    private static final int OFFHAND = 40;

    private final Player owner;

    /** active: the server's own menu (true) or a client copy; both behave alike here. */
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        for (int piece = 0; piece < 4; piece++) {
            // Container slots 36..39 hold feet..head; the menu lists head first.
            m_38897_(new Slot(inventory, 39 - piece, 8, 8 + piece * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
        }
        m_38897_(new Slot(inventory, OFFHAND, 77, 62));
    }

    @Override
    public boolean m_6875_(Player player) {
        return player == owner;
    }

    /** Shift-click: main ↔ hotbar; armour and offhand go back into the main inventory or hotbar. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved;
        if (index >= MAIN_START && index < HOTBAR_START) {
            moved = m_38903_(stack, HOTBAR_START, OFFHAND, false);
        } else if (index >= HOTBAR_START && index < OFFHAND) {
            moved = m_38903_(stack, MAIN_START, HOTBAR_START, false);
        } else {
            moved = m_38903_(stack, MAIN_START, OFFHAND, false);
        }
        if (!moved) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return original;
    }
}
