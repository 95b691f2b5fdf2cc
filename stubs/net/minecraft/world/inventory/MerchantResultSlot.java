// Stand-in for Minecraft's MerchantResultSlot: taking the result pays the offer's cost and tells the merchant about the trade.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantResultSlot extends Slot {
    private final MerchantContainer slots;
    private final Merchant merchant;

    public MerchantResultSlot(Merchant merchant, MerchantContainer slots, int slot, int x, int y) {
        super(slots, slot, x, y);
        this.merchant = merchant;
        this.slots = slots;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return false;
    }

    @Override
    public void m_142406_(Player player, ItemStack stack) {
        MerchantOffer offer = slots.m_39025_();
        if (offer != null) {
            ItemStack first = slots.m_8020_(0);
            ItemStack second = slots.m_8020_(1);
            if (offer.m_45361_(first, second) || offer.m_45361_(second, first)) {
                // Unlike Minecraft, no traded-with-villager stat is awarded to the player here.
                merchant.m_6996_(offer);
                slots.m_6836_(0, first);
                slots.m_6836_(1, second);
            }
            merchant.m_6621_(merchant.m_7809_() + offer.m_45379_());
        }
        super.m_142406_(player, stack);
    }
}
