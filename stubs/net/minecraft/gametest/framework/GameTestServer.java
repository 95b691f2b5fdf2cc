// Stand-in for Minecraft's GameTestServer: the server that runs in-game tests (the host started with --gametests); the mod checks for it to skip background work.
package net.minecraft.gametest.framework;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

public class GameTestServer extends MinecraftServer {
    public GameTestServer(RegistryAccess registryAccess) {
        super(registryAccess);
    }
}
