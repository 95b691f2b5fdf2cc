/*
 * Re-runs recipe and item reward reconciliation for server players at login and on every datapack
 * sync, always recipes first and items second.
 */
package com.alrinia.marshalscharge.rpg.quest;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Reapplies recipe and item rewards on login and datapack sync. */
@Mod.EventBusSubscriber(modid = "marshals_charge")
public final class RpgQuestRewardEvents {
    private RpgQuestRewardEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are reconciled, because the reward code needs a ServerPlayer.
        if (event.getEntity() instanceof ServerPlayer player) {
            RpgQuestRecipeRewards.reconcile(player);
            RpgQuestItemRewards.reconcile(player);
        }
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A non-null getPlayer() means the sync targets that single player; otherwise every player
        // in getPlayers() is reconciled.
        if (event.getPlayer() != null) {
            RpgQuestRecipeRewards.reconcile(event.getPlayer());
            RpgQuestItemRewards.reconcile(event.getPlayer());
        } else {
            event.getPlayers().forEach(player -> {
                RpgQuestRecipeRewards.reconcile(player);
                RpgQuestItemRewards.reconcile(player);
            });
        }
    }
}
