// Stand-in for Minecraft's Node.
package net.minecraft.world.level.pathfinder;

public class Node {
}
