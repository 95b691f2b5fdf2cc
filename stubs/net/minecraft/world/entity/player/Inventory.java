// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 hotbar), 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;

    /** items: the main inventory, hotbar first. */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(INVENTORY_SIZE, ItemStack.f_41583_);
    /** armor: feet, legs, chest, head. */
    public final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** selected: the hotbar slot in the main hand. */
    public int f_35977_;
    /** player */
    public final Player player;
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, armor, offhand);

    public Inventory(Player player) {
        this.player = player;
    }

    /** getSelected: the main-hand stack. */
    public ItemStack getSelected() {
        return f_35977_ >= 0 && f_35977_ < SELECTION_SIZE ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** getFreeSlot: the first empty main slot, or -1. */
    public int m_36062_() {
        for (int slot = 0; slot < f_35974_.size(); slot++) {
            if (f_35974_.get(slot).m_41619_()) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * add: merges into stacks of the same item first (selected, offhand, then main slots), then
     * fills empty main slots. Shrinks {@code stack} by what went in; true if anything did. A
     * creative player takes everything.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        int before = stack.m_41613_();
        if (stack.m_41763_() && stack.m_41768_()) {
            int free = m_36062_();
            if (free >= 0) {
                f_35974_.set(free, stack.m_41777_());
                stack.m_41764_(0);
                // m_6596_ has an empty body in this stub, while Minecraft's Inventory increases
                // its change counter there.
                m_6596_();
                return true;
            }
        } else {
            mergeInto(stack, getSelected());
            mergeInto(stack, offhand.get(0));
            for (ItemStack existing : f_35974_) {
                mergeInto(stack, existing);
            }
            for (int slot = 0; slot < f_35974_.size() && !stack.m_41619_(); slot++) {
                if (f_35974_.get(slot).m_41619_()) {
                    int moved = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()));
                    // New stacks get no pop time in this stub, here or in the damaged-item branch.
                    // Minecraft's Inventory sets it to 5 so the item bobs in the hotbar.
                    f_35974_.set(slot, stack.m_255036_(moved));
                    stack.m_41774_(moved);
                }
            }
        }
        if (!stack.m_41619_() && player != null && player.m_150110_().instabuild) {
            stack.m_41764_(0);
        }
        if (stack.m_41613_() != before) {
            m_6596_();
            return true;
        }
        return false;
    }

    private void mergeInto(ItemStack stack, ItemStack existing) {
        if (stack.m_41619_() || existing.m_41619_() || !ItemStack.m_150942_(stack, existing)) {
            return;
        }
        int room = Math.min(existing.m_41741_(), m_6893_()) - existing.m_41613_();
        if (room > 0) {
            int moved = Math.min(room, stack.m_41613_());
            existing.m_41769_(moved);
            stack.m_41774_(moved);
        }
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + armor.size() + offhand.size();
    }

    /** Slots 0-35 main, 36-39 armour (feet..head), 40 offhand. */
    @Override
    public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                return compartment.get(slot);
            }
            slot -= compartment.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                compartment.set(slot, stack);
                m_6596_();
                return;
            }
            slot -= compartment.size();
        }
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.m_41620_(amount);
        if (stack.m_41619_()) {
            m_6836_(slot, ItemStack.f_41583_);
        }
        m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    /** setChanged: nothing in the stand-in watches the inventory for changes. */
    @Override
    public void m_6596_() {
    }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> compartment : compartments) {
            compartment.clear();
        }
        m_6596_();
    }

    /** dropAll: every stack leaves the inventory as a drop at the player. */
    public void dropAll() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (int slot = 0; slot < compartment.size(); slot++) {
                ItemStack stack = compartment.get(slot);
                if (!stack.m_41619_()) {
                    player.m_36176_(stack, true);
                    compartment.set(slot, ItemStack.f_41583_);
                }
            }
        }
    }

    /** replaceWith: copies every slot and the selection from another inventory. */
    public void replaceWith(Inventory other) {
        for (int slot = 0; slot < m_6643_(); slot++) {
            m_6836_(slot, other.m_8020_(slot));
        }
        f_35977_ = other.f_35977_;
    }

    /** save: non-empty slots with their slot byte (armour 100-103, offhand 150). */
    public ListTag save(ListTag list) {
        writeSlots(list, f_35974_, 0);
        writeSlots(list, armor, 100);
        writeSlots(list, offhand, 150);
        return list;
    }

    private static void writeSlots(ListTag list, NonNullList<ItemStack> compartment, int base) {
        for (int slot = 0; slot < compartment.size(); slot++) {
            ItemStack stack = compartment.get(slot);
            if (!stack.m_41619_()) {
                CompoundTag tag = new CompoundTag();
                tag.m_128344_("Slot", (byte) (base + slot));
                stack.m_41739_(tag);
                list.add(tag);
            }
        }
    }

    /** load */
    public void load(ListTag list) {
        m_6211_();
        for (int index = 0; index < list.size(); index++) {
            CompoundTag tag = list.m_128728_(index);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) {
                continue;
            }
            if (slot < f_35974_.size()) {
                f_35974_.set(slot, stack);
            } else if (slot >= 100 && slot < 100 + armor.size()) {
                armor.set(slot - 100, stack);
            } else if (slot >= 150 && slot < 150 + offhand.size()) {
                offhand.set(slot - 150, stack);
            }
        }
    }
}
