// Stand-in for Minecraft's ClientGamePacketListener: the client end of the game connection, named as the listener type of a packet.
package net.minecraft.network.protocol.game;

/**
 * Empty here; the game's listener declares handlers.
 */
public interface ClientGamePacketListener {
}
