// Stand-in for Forge's ClientPlayerNetworkEvent: the local player's connection starting and ending.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /**
     * Discards the player, which Forge's event keeps for getPlayer.
     */
    protected ClientPlayerNetworkEvent(LocalPlayer player) {
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) {
            super(player);
        }
    }
}
