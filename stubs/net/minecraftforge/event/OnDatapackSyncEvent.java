// Stand-in for Forge's OnDatapackSyncEvent: data packs are sent to one joining player, or to all after a reload.
package net.minecraftforge.event;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final List<ServerPlayer> players;
    private final ServerPlayer player;

    /** player is the one joining, or null after a reload (then every listed player). */
    public OnDatapackSyncEvent(List<ServerPlayer> players, ServerPlayer player) {
        this.players = List.copyOf(players);
        this.player = player;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return player == null ? players : List.of(player);
    }
}
