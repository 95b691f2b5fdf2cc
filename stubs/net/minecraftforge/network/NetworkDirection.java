// Stand-in for Forge's NetworkDirection: which way a play message travels.
package net.minecraftforge.network;

/**
 * No login directions.
 */
public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT;
}
