// Stand-in for Minecraft's MerchantOffers: a merchant's list of offers and the lookup of the offer two payment stacks satisfy.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }

    /**
     * getRecipeFor: the offer at the hinted index when the payments satisfy it, else the first
     * offer they satisfy, else null.
     */
    public MerchantOffer m_45389_(ItemStack paymentA, ItemStack paymentB, int hint) {
        if (hint > 0 && hint < size()) {
            MerchantOffer hinted = get(hint);
            return hinted.m_45355_(paymentA, paymentB) ? hinted : null;
        }
        for (MerchantOffer offer : this) {
            if (offer.m_45355_(paymentA, paymentB)) {
                return offer;
            }
        }
        return null;
    }
}
