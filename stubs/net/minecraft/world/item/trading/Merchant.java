// Stand-in for Minecraft's Merchant: something a player trades with — its offers, its current customer, and opening the trade screen.
package net.minecraft.world.item.trading;

import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    /** setTradingPlayer */
    void m_7189_(Player player);

    /** getTradingPlayer */
    Player m_7962_();

    /** getOffers */
    MerchantOffers m_6616_();

    /** overrideOffers */
    void m_6255_(MerchantOffers offers);

    /** notifyTrade: a trade went through. */
    void m_6996_(MerchantOffer offer);

    /** notifyTradeUpdated: the result slot now shows this stack. */
    void m_7713_(ItemStack stack);

    /** getVillagerXp */
    int m_7809_();

    /** overrideXp */
    void m_6621_(int xp);

    /** showProgressBar */
    boolean m_7826_();

    /** getNotifyTradeSound */
    SoundEvent m_7596_();

    /** isClientSide */
    boolean m_183595_();

    /** canRestock */
    default boolean m_7862_() {
        return false;
    }

    /** openTradingScreen: opens a MerchantMenu on this merchant and sends the offers to the player. */
    default void m_45301_(Player player, Component title, int level) {
        OptionalInt containerId = player.m_5893_(new SimpleMenuProvider(
                (id, inventory, viewer) -> new MerchantMenu(id, inventory, this), title));
        if (containerId.isPresent()) {
            MerchantOffers offers = m_6616_();
            if (!offers.isEmpty()) {
                player.m_7662_(containerId.getAsInt(), offers, level, m_7809_(), m_7826_(), m_7862_());
            }
        }
    }
}
