// Stand-in for Minecraft's MerchantMenu: the trade screen's menu — a merchant, its offers, the payment/result slots and the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private static final MenuType<MerchantMenu> MERCHANT = new MenuType<>("merchant");
    private static final int PAYMENT_SLOTS_END = 2;
    private static final int RESULT_SLOT = 2;
    private static final int INVENTORY_START = 3;
    private static final int INVENTORY_END = 39;

    private final Merchant trader;
    private final MerchantContainer tradeContainer;

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MERCHANT, containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        m_38897_(new Slot(tradeContainer, 0, 136, 37));
        m_38897_(new Slot(tradeContainer, 1, 162, 37));
        m_38897_(new MerchantResultSlot(trader, tradeContainer, RESULT_SLOT, 220, 37));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9, 108 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 108 + column * 18, 142));
        }
    }

    /** getOffers */
    public MerchantOffers m_40075_() {
        return trader.m_6616_();
    }

    /** setSelectionHint */
    public void m_40063_(int hint) {
        tradeContainer.m_39020_(hint);
    }

    @Override
    public boolean m_6875_(Player player) {
        return trader.m_7962_() == player;
    }

    @Override
    public void m_6199_(Container container) {
        tradeContainer.m_39012_();
        super.m_6199_(container);
    }

    /** Shift-click: the result or a payment goes to the inventory; an inventory stack goes to the payments. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // Unlike the game, which moves a main-inventory stack to the hotbar and a hotbar stack to
        // the main inventory, this stub sends any inventory stack to the two payment slots.
        if (index < INVENTORY_START) {
            if (!m_38903_(stack, INVENTORY_START, INVENTORY_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 0, PAYMENT_SLOTS_END, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        if (index == RESULT_SLOT) {
            slot.m_142406_(player, original);
        }
        return original;
    }

    /** The menu closes: the merchant stops trading and the payments go back to the player. */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        trader.m_7189_(null);
        if (!trader.m_183595_()) {
            // The game drops the payments when the player is dead or disconnected; this stub hands
            // them to returnToPlayer in every case.
            for (int slot = 0; slot < PAYMENT_SLOTS_END; slot++) {
                ItemStack stack = tradeContainer.m_8016_(slot);
                if (!stack.m_41619_()) {
                    returnToPlayer(player, stack);
                }
            }
        }
    }
}
