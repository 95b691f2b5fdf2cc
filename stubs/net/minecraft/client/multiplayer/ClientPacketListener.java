// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server, with the player list and the sounds and particles it receives.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.sounds.SoundEvent;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    /** getPlayerInfo: null for a player the server has not listed. */
    public PlayerInfo m_104949_(UUID playerId) {
        return players.get(playerId);
    }

    /** handleSoundEvent: the server's sound packet; the client plays the sound. */
    public void handleSoundEvent(SoundEvent sound) {
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound));
    }

    /**
     * handleParticles: the server's particle packet; the client's level adds COUNT particles, each
     * scattered about the point by the spreads and moving at a random speed scaled by SPEED.
     */
    public void handleParticles(ParticleOptions particle, double x, double y, double z, int count, double spreadX,
            double spreadY, double spreadZ, double speed) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        RandomSource random = level.m_213780_();
        // A count of zero makes no particle here, unlike the game, which then adds a single
        // particle at the point itself, moving at the speed times each spread.
        for (int made = 0; made < count; made++) {
            level.m_7106_(particle, x + random.m_188583_() * spreadX, y + random.m_188583_() * spreadY,
                    z + random.m_188583_() * spreadZ, random.m_188583_() * speed, random.m_188583_() * speed,
                    random.m_188583_() * speed);
        }
    }

    /**
     * handleMovePlayer: the server's teleport packet; the client's player takes its server
     * player's place at once, not at its next tick.
     */
    public void handleMovePlayer() {
        Minecraft.m_91087_().f_91074_.followSource();
    }

    /** The server lists a player that joined. */
    public void addPlayer(UUID playerId, String name) {
        players.put(playerId, new PlayerInfo(playerId, name));
    }

    /** The client's connection when the client is PLAYER's, else null: there is only the one client. */
    public static ClientPacketListener of(Player player) {
        Minecraft client = Minecraft.m_91087_();
        return client != null && client.f_91074_ != null && client.f_91074_.source() == player ? client.m_91403_() : null;
    }
}
