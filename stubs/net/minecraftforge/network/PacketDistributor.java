// Stand-in for Forge's PacketDistributor: which players (or the server) a message goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, player -> List.of(player.get()));
    /** The players that see the entity (every other player in its level), not the entity itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, entity -> trackers(entity.get(), false));

    private final NetworkDirection direction;
    private final Function<Supplier<T>, List<ServerPlayer>> recipients;

    private PacketDistributor(NetworkDirection direction, Function<Supplier<T>, List<ServerPlayer>> recipients) {
        this.direction = direction;
        this.recipients = recipients;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(direction, () -> recipients.apply(input));
    }

    private static List<ServerPlayer> trackers(Entity entity, boolean includeSelf) {
        List<ServerPlayer> players = new ArrayList<>();
        if (entity.m_9236_() instanceof ServerLevel level) {
            for (ServerPlayer player : level.m_6907_()) {
                if (player != entity || includeSelf) players.add(player);
            }
        }
        return players;
    }

    /** A resolved destination: the direction and the players it reaches when sent. */
    public static class PacketTarget {
        private final NetworkDirection direction;
        private final Supplier<List<ServerPlayer>> recipients;

        PacketTarget(NetworkDirection direction, Supplier<List<ServerPlayer>> recipients) {
            this.direction = direction;
            this.recipients = recipients;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public List<ServerPlayer> recipients() {
            return recipients.get();
        }
    }
}
