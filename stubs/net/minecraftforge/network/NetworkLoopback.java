// Stand-in for the game's network connection, in one JVM: each side's queue of encoded messages, drained by the host after every action and tick, and a record of every message sent.
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkLoopback {
    private static final Deque<Pending> TO_SERVER = new ArrayDeque<>();
    private static final Deque<Pending> TO_CLIENT = new ArrayDeque<>();
    private static final List<Sent> SENT = new ArrayList<>();
    private static Supplier<ServerPlayer> clientPlayer = () -> null;

    private NetworkLoopback() {
    }

    /**
     * The server player the (single) client is connected as: messages to it are delivered to the
     * client, messages to other players are only recorded, and the client's sends come from it.
     */
    public static synchronized void setClientPlayer(Supplier<ServerPlayer> player) {
        clientPlayer = player;
    }

    public static synchronized ServerPlayer clientConnectionPlayer() {
        ServerPlayer player = clientPlayer.get();
        if (player == null) throw new IllegalStateException("The client is not connected to a server");
        return player;
    }

    public static synchronized void enqueue(SimpleChannel channel, int id, Class<?> type, NetworkDirection direction, byte[] bytes,
            ServerPlayer sender, ServerPlayer recipient) {
        String target = direction == NetworkDirection.PLAY_TO_SERVER ? "server" : recipient.m_7755_().getString();
        SENT.add(new Sent(direction, target, type.getSimpleName(), id, bytes.length));
        Pending pending = new Pending(channel, id, bytes, sender, recipient);
        if (direction == NetworkDirection.PLAY_TO_SERVER) TO_SERVER.add(pending);
        else TO_CLIENT.add(pending);
    }

    /** The messages sent since the last call, in order. */
    public static synchronized List<Sent> takeSent() {
        List<Sent> taken = new ArrayList<>(SENT);
        SENT.clear();
        return taken;
    }

    /** Runs the server-side handlers of every queued client message; returns how many ran. */
    public static int drainServerbound() {
        int handled = 0;
        Pending pending;
        while ((pending = poll(TO_SERVER)) != null) {
            deliver(pending, NetworkDirection.PLAY_TO_SERVER, pending.sender());
            handled++;
        }
        return handled;
    }

    /**
     * Runs the client-side handlers of the queued messages addressed to the client's player;
     * messages to other players have no client here and are dropped. Returns how many ran.
     */
    public static int drainClientbound() {
        int handled = 0;
        Pending pending;
        while ((pending = poll(TO_CLIENT)) != null) {
            ServerPlayer client;
            synchronized (NetworkLoopback.class) {
                client = clientPlayer.get();
            }
            if (client == null || pending.recipient() != client) continue;
            deliver(pending, NetworkDirection.PLAY_TO_CLIENT, null);
            handled++;
        }
        return handled;
    }

    /** Drains both sides until neither has anything queued (replies included). */
    public static int drainAll() {
        int handled = 0;
        while (true) {
            int round = drainServerbound() + drainClientbound();
            if (round == 0) return handled;
            handled += round;
        }
    }

    private static synchronized Pending poll(Deque<Pending> queue) {
        return queue.poll();
    }

    private static void deliver(Pending pending, NetworkDirection direction, ServerPlayer sender) {
        if (pending.channel().direction(pending.id()) != direction) {
            throw new IllegalStateException("Message id " + pending.id() + " on " + pending.channel().getName() + " arrived travelling " + direction);
        }
        pending.channel().deliver(pending.id(), pending.bytes(), new NetworkEvent.Context(direction, sender));
    }

    /** One message sent: direction, recipient name (or "server"), message type, id and size. */
    public record Sent(NetworkDirection direction, String target, String type, int id, int bytes) {
    }

    private record Pending(SimpleChannel channel, int id, byte[] bytes, ServerPlayer sender, ServerPlayer recipient) {
    }
}
