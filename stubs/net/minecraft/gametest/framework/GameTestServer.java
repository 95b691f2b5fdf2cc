// Stand-in for Minecraft's GameTestServer: a server that runs in-game tests; the mod checks for it
// to skip background work during tests.
package net.minecraft.gametest.framework;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

public class GameTestServer extends MinecraftServer {
    public GameTestServer(RegistryAccess registryAccess) {
        super(registryAccess);
    }
}
