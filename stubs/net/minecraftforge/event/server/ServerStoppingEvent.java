// Stand-in for Forge's ServerStoppingEvent: the server is about to stop (players and levels still present).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class ServerStoppingEvent extends Event {
    private final MinecraftServer server;

    public ServerStoppingEvent(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
