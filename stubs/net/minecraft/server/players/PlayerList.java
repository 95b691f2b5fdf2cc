// Stand-in for Minecraft's PlayerList: the players logged in to the server, by join order, UUID and name.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** The host calls this when a player logs in, after adding the player to its level. */
    public void add(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    /** The host calls this when a player logs out. */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    public List<ServerPlayer> m_11314_() {
        // This returns a read-only view; the game hands out its own mutable list.
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }
}
