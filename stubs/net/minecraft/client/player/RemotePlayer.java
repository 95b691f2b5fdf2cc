// Stand-in for Minecraft's RemotePlayer: another player as this client sees it, mirroring its server player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class RemotePlayer extends AbstractClientPlayer {

    public RemotePlayer(ClientLevel level, Player source) {
        super(level, source);
    }
}
