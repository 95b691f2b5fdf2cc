// Stand-in for Minecraft's GameTestServer.
package net.minecraft.gametest.framework;

public class GameTestServer extends net.minecraft.server.MinecraftServer {
}
