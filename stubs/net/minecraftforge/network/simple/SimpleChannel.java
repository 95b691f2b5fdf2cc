// Stand-in for Forge's SimpleChannel.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
