/*
 * Keeps mob levels on clients in step with what each player can see, and is registered on the
 * Forge event bus. When a server player starts tracking a living entity, that entity's level is
 * sent to the player; when tracking stops, the player is told to remove the entry for that
 * entity's id.
 */
package com.alrinia.marshalscharge.rpg.mob;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgMobTrackingEvents {
    private RpgMobTrackingEvents() {
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Non-living targets are skipped.
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof LivingEntity living) {
            RpgMobLevelSyncService.sendToPlayer(player, living);
        }
    }

    @SubscribeEvent
    public static void onStopTracking(PlayerEvent.StopTracking event) {
        // Removal is sent for any target type, since only the entity id is needed.
        if (event.getEntity() instanceof ServerPlayer player) {
            RpgMobLevelSyncService.removeFromPlayer(player, event.getTarget().m_19879_());
        }
    }
}
