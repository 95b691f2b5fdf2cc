// Stand-in for Minecraft's MerchantContainer: the trade screen's two payment slots and its result slot, kept matched to the merchant's offers.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantContainer implements Container {
    static final int RESULT_SLOT = 2;

    private final Merchant merchant;
    private final NonNullList<ItemStack> itemStacks = NonNullList.m_122780_(3, ItemStack.f_41583_);
    private MerchantOffer activeOffer;
    private int selectionHint;

    public MerchantContainer(Merchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public int m_6643_() {
        return itemStacks.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return itemStacks.get(slot);
    }

    /** Taking from the result slot takes the whole result; taking a payment re-matches the offer. */
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = itemStacks.get(slot);
        if (slot == RESULT_SLOT && !stack.m_41619_()) {
            itemStacks.set(slot, ItemStack.f_41583_);
            return stack;
        }
        ItemStack taken = stack.m_41619_() || amount <= 0 ? ItemStack.f_41583_ : stack.m_41620_(amount);
        if (stack.m_41619_()) {
            itemStacks.set(slot, ItemStack.f_41583_);
        }
        if (!taken.m_41619_() && slot != RESULT_SLOT) {
            m_39012_();
        }
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = itemStacks.get(slot);
        itemStacks.set(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        itemStacks.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }
        if (slot != RESULT_SLOT) {
            m_39012_();
        }
    }

    @Override
    public void m_6596_() {
        m_39012_();
    }

    @Override
    public void m_6211_() {
        for (int slot = 0; slot < itemStacks.size(); slot++) {
            itemStacks.set(slot, ItemStack.f_41583_);
        }
    }

    /** updateSellItem: puts the result of the offer the payments satisfy (the hinted one first). */
    public void m_39012_() {
        activeOffer = null;
        ItemStack first = itemStacks.get(0);
        ItemStack second = itemStacks.get(1);
        if (first.m_41619_()) {
            first = second;
            second = ItemStack.f_41583_;
        }
        if (first.m_41619_()) {
            itemStacks.set(RESULT_SLOT, ItemStack.f_41583_);
            return;
        }
        MerchantOffers offers = merchant.m_6616_();
        MerchantOffer offer = offers.m_45389_(first, second, selectionHint);
        if (offer == null || offer.m_45380_()) {
            activeOffer = offer;
            offer = offers.m_45389_(second, first, selectionHint);
        }
        if (offer != null && !offer.m_45380_()) {
            activeOffer = offer;
            // No future trade experience is recorded with the chosen offer here, unlike
            // Minecraft's container.
            itemStacks.set(RESULT_SLOT, offer.m_45354_());
        } else {
            itemStacks.set(RESULT_SLOT, ItemStack.f_41583_);
        }
        merchant.m_7713_(itemStacks.get(RESULT_SLOT));
    }

    /** getActiveOffer */
    public MerchantOffer m_39025_() {
        return activeOffer;
    }

    /** setSelectionHint: the offer the player picked on the screen. */
    public void m_39020_(int hint) {
        this.selectionHint = hint;
        m_39012_();
    }
}
