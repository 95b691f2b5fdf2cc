// Stand-in for Forge's TickEvent: posted at the START and END of each server, player and client tick.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class TickEvent extends Event {
    /**
     * Forge's TickEvent also carries type and side fields on every tick event, but here only the
     * player tick has a side.
     */
    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    public static enum Phase {
        START,
        END
    }

    public static class PlayerTickEvent extends TickEvent {
        public final Player player;
        public final LogicalSide side;

        public PlayerTickEvent(Phase phase, Player player) {
            super(phase);
            this.player = player;
            this.side = player.m_9236_().f_46443_ ? LogicalSide.CLIENT : LogicalSide.SERVER;
        }
    }

    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        public ServerTickEvent(Phase phase, MinecraftServer server) {
            super(phase);
            this.server = server;
        }

        public MinecraftServer getServer() {
            return server;
        }
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
