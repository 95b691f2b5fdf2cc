// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server, with the player list and the sounds it receives.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    /** getPlayerInfo: null for a player the server has not listed. */
    public PlayerInfo m_104949_(UUID playerId) {
        return players.get(playerId);
    }

    /** handleSoundEvent: the server's sound packet; the client plays the sound. */
    public void handleSoundEvent(SoundEvent sound, float volume, float pitch) {
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, volume, pitch));
    }

    /** The server lists a player that joined. */
    public void addPlayer(UUID playerId, String name) {
        players.put(playerId, new PlayerInfo(playerId, name));
    }
}
