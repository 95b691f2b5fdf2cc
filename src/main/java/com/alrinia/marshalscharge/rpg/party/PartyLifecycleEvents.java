/*
 * Hooks party upkeep to Forge events: on login it refreshes the player's stored name in
 * PartySavedData, on logout it clears invitations sent to or by that player, and when the server
 * stops it discards that server's invitation service.
 */
package com.alrinia.marshalscharge.rpg.party;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PartyLifecycleEvents {
    private PartyLifecycleEvents() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer entities with a non-null m_20194_ are handled, since both the saved
        // data and the invitation service are looked up from it.
        if (event.getEntity() instanceof ServerPlayer player && player.m_20194_() != null) {
            PartySavedData.get(player.m_20194_()).refreshName(player.m_20148_(), player.m_36316_().getName());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_20194_() != null) {
            PartyInvitationService.get(player.m_20194_()).clearInvolving(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PartyInvitationService.clear(event.getServer());
    }
}
