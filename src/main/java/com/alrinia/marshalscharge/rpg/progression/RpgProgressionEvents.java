/*
 * Reconciles each server player's experience and ability loadout whenever they log in and whenever
 * datapacks are synced, so stored progression matches the currently loaded data. Both handlers
 * reconcile experience first and the ability loadout second for every player they reach.
 */
package com.alrinia.marshalscharge.rpg.progression;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityLoadoutService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "marshals_charge",
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgProgressionEvents {
    private RpgProgressionEvents() {}

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RpgExperienceService.reconcile(player);
            RpgAbilityLoadoutService.reconcile(player);
        }
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A non-null player means the sync targets that one player. Otherwise every player in
        // getPlayers() is reconciled, in the same order.
        if (event.getPlayer() != null) {
            RpgExperienceService.reconcile(event.getPlayer());
            RpgAbilityLoadoutService.reconcile(event.getPlayer());
        } else {
            event.getPlayers().forEach(player -> {
                RpgExperienceService.reconcile(player);
                RpgAbilityLoadoutService.reconcile(player);
            });
        }
    }
}
