// Stand-in for Minecraft's ServerGamePacketListenerImpl: a logged-in player's connection on the server side.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;

    /** The server is the one the player joined; the connection keeps only the player. */
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** teleport: moves the player and sets its facing, as the server's correction packet does. */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        f_9743_.m_7678_(x, y, z, yaw, pitch);
    }
}
