// Stand-in for Minecraft's ServerGamePacketListenerImpl: a logged-in player's connection on the server side.
package net.minecraft.server.network;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;

    /** The server is the one the player joined; the connection keeps only the player. */
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.f_9743_ = player;
    }

    /**
     * teleport: moves the player and sets its facing, and sends the game's teleport packet, so a
     * client connected as the player moves with it.
     */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        // The game also waits for the client to acknowledge the teleport before it accepts the
        // client's moves; no such wait happens here.
        f_9743_.m_7678_(x, y, z, yaw, pitch);
        ClientPacketListener client = ClientPacketListener.of(f_9743_);
        if (client != null) {
            client.handleMovePlayer();
        }
    }
}
