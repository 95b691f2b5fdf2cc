// Stand-in for Epic Fight's RenderEpicFightPlayerEvent: asks, before Epic Fight draws a player, whether it should.
package yesman.epicfight.api.client.forgeevent;

import net.minecraftforge.eventbus.api.Event;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class RenderEpicFightPlayerEvent extends Event {
    private final PlayerPatch<?> playerPatch;
    private boolean shouldRender = true;

    public RenderEpicFightPlayerEvent(PlayerPatch<?> playerPatch) {
        this.playerPatch = playerPatch;
    }

    public PlayerPatch<?> getPlayerPatch() {
        return playerPatch;
    }

    public void setShouldRender(boolean shouldRender) {
        this.shouldRender = shouldRender;
    }

    /** False when a listener leaves the player to the vanilla renderer. */
    public boolean shouldRender() {
        return shouldRender;
    }
}
