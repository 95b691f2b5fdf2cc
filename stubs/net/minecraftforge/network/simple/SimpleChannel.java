// Stand-in for Forge's SimpleChannel: registered message types with ids; sending encodes a message into a real FriendlyByteBuf and queues the bytes on the loopback for the other side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkLoopback;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();
    private final Map<Integer, Registration<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** To each player the target names; messages to the server belong in sendToServer. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        Registration<M> registration = registration(message);
        for (ServerPlayer player : target.recipients()) {
            NetworkLoopback.enqueue(this, registration.id, registration.type, NetworkDirection.PLAY_TO_CLIENT, encode(registration, message), null, player);
        }
    }

    /** From the client to the server, as the player the client is connected as. */
    public <M> void sendToServer(M message) {
        Registration<M> registration = registration(message);
        NetworkLoopback.enqueue(this, registration.id, registration.type, NetworkDirection.PLAY_TO_SERVER, encode(registration, message),
                NetworkLoopback.clientConnectionPlayer(), null);
    }

    /** Decodes the bytes with the message's decoder and runs its handler with the context. */
    public void deliver(int id, byte[] bytes, NetworkEvent.Context context) {
        Registration<?> registration = byId.get(id);
        if (registration == null) throw new IllegalStateException("Unknown message id " + id + " on channel " + name);
        registration.handle(new FriendlyByteBuf(bytes), context);
    }

    /** The direction a message id was registered for. */
    public NetworkDirection direction(int id) {
        Registration<?> registration = byId.get(id);
        return registration == null ? null : registration.direction;
    }

    private <M> byte[] encode(Registration<M> registration, M message) {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registration.encoder.accept(message, buffer);
        return buffer.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private <M> Registration<M> registration(M message) {
        Registration<M> registration = (Registration<M>) byType.get(message.getClass());
        if (registration == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " for channel " + name);
        return registration;
    }

    private <M> void add(Registration<M> registration) {
        if (byId.containsKey(registration.id)) throw new IllegalStateException("Message id " + registration.id + " registered twice on " + name);
        if (byType.containsKey(registration.type)) throw new IllegalStateException("Message type " + registration.type.getName() + " registered twice on " + name);
        byId.put(registration.id, registration);
        byType.put(registration.type, registration);
    }

    private static final class Registration<M> {
        final Class<M> type;
        final int id;
        final NetworkDirection direction;
        final BiConsumer<M, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, M> decoder;
        final BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        Registration(Class<M> type, int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.type = type;
            this.id = id;
            this.direction = direction;
            this.encoder = encoder;
            this.decoder = decoder;
            this.consumer = consumer;
        }

        void handle(FriendlyByteBuf buffer, NetworkEvent.Context context) {
            M message = decoder.apply(buffer);
            consumer.accept(message, () -> context);
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the main thread and the packet counts as handled afterwards. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (message, context) -> {
                context.get().enqueueWork(() -> handler.accept(message, context));
                context.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.add(new Registration<>(type, id, direction, encoder, decoder, consumer));
        }
    }
}
