// Stand-in for Minecraft's Packet: a network packet typed by its listener; the mod only returns one (an entity's spawn packet).
package net.minecraft.network.protocol;

/**
 * Empty here; Minecraft's Packet declares write and handle.
 */
public interface Packet<T> {
}
