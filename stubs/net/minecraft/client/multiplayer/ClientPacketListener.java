// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server, with the player list it receives.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    /** getPlayerInfo: null for a player the server has not listed. */
    public PlayerInfo m_104949_(UUID playerId) {
        return players.get(playerId);
    }

    /** The server lists a player that joined. */
    public void addPlayer(UUID playerId, String name) {
        players.put(playerId, new PlayerInfo(playerId, name));
    }
}
