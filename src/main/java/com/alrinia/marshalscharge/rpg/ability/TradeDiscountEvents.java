/*
 * Connects TradeDiscountService to Forge container and player events. Opening a MerchantMenu
 * applies the discount. Closing any container, or logging out, asks the service to restore prices.
 * Server stop clears whatever the service still tracks. Apply and restore have to pair up, so each
 * discount is undone through one of these routes.
 */
package com.alrinia.marshalscharge.rpg.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies a player's trade discount while they look at a merchant's offers and puts the original
 * prices back as soon as the menu closes, so a discount never sticks to the merchant.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TradeDiscountEvents {
    private TradeDiscountEvents() {
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        // Only merchant menus get a discount; other containers are skipped on open.
        if (event.getEntity() instanceof ServerPlayer player && event.getContainer() instanceof MerchantMenu menu) {
            TradeDiscountService.apply(player, menu);
        }
    }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Called for every closed container, not just merchant menus, so restore must accept a
            // container it never discounted.
            TradeDiscountService.restore(player, event.getContainer());
        }
    }

    /** Restores before the player is gone, while the merchant's offers can still be reached. */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Covers a player who disconnects with a merchant menu still open.
            TradeDiscountService.restoreAllFor(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Runs at shutdown and drops all entries the service still holds for every player.
        TradeDiscountService.clearAll();
    }
}
