/*
 * Clears dialogue session state for a player when that player logs out, and all such state when
 * the server stops, so pending entries outlive neither. The subscriber annotation registers these
 * static handlers on the Forge game event bus.
 */
package com.alrinia.marshalscharge.dialogue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DialogueSessionEvents {
	private DialogueSessionEvents() {
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			DialogueSessionService.clear(player);
			DialogueChoiceSessionService.clear(player);
		}
	}

	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		DialogueSessionService.clearAll();
		DialogueChoiceSessionService.clearAll();
	}
}
