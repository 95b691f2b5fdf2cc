// Stand-in for Minecraft's ClientLevel: the client's view of the server's level — its entities, blocks and clock — plus the client's own players; another player is seen as a remote player.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;

/**
 * Client and server run in one JVM, so instead of receiving entity and block packets this level
 * reads the server level directly. A client player shares its id with the server player it mirrors
 * and stands in for it here.
 */
public class ClientLevel extends Level {
    private final Level serverLevel;
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    /** Weak by the server player: a player who leaves or respawns is seen anew. */
    private final Map<Player, RemotePlayer> remotePlayers = new WeakHashMap<>();

    public ClientLevel(Level serverLevel) {
        super(serverLevel.m_46472_(), true, 0L);
        this.serverLevel = serverLevel;
    }

    public void addPlayer(AbstractClientPlayer player) {
        players.add(Objects.requireNonNull(player, "player"));
    }

    /** getEntity: a client player first, otherwise the server's entity with that id as this client sees it. */
    @Override
    public Entity m_6815_(int id) {
        for (AbstractClientPlayer player : players) {
            if (player.m_19879_() == id) {
                return player;
            }
        }
        Entity entity = serverLevel.m_6815_(id);
        return entity == null ? null : seen(entity);
    }

    /** Another player is seen as a remote player at the server player's place; any other entity as it is. */
    private Entity seen(Entity entity) {
        if (!(entity instanceof Player player)) {
            return entity;
        }
        RemotePlayer remote = remotePlayers.computeIfAbsent(player, source -> new RemotePlayer(this, source));
        remote.followSource();
        return remote;
    }

    /** players: this client's own and, as remote players, the others in the level. */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> seenPlayers = new ArrayList<>();
        for (Entity entity : entitiesInLevel()) {
            if (entity instanceof AbstractClientPlayer player) {
                seenPlayers.add(player);
            }
        }
        return seenPlayers;
    }

    @Override
    public Iterable<? extends Entity> entitiesInLevel() {
        Set<Integer> mirrored = new HashSet<>();
        List<Entity> entities = new ArrayList<>(players);
        players.forEach(player -> mirrored.add(player.m_19879_()));
        for (Entity entity : serverLevel.entitiesInLevel()) {
            if (!mirrored.contains(entity.m_19879_())) {
                entities.add(seen(entity));
            }
        }
        return entities;
    }

    @Override
    public RegistryAccess m_9598_() {
        return serverLevel.m_9598_();
    }

    @Override
    public Scoreboard m_6188_() {
        return serverLevel.m_6188_();
    }

    /** addParticle: the client's particle engine makes it. */
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Goes straight to the particle engine. Minecraft's ClientLevel passes particles through
        // the level renderer, which may drop them by distance and by the particle setting.
        Minecraft.m_91087_().particleEngine().add(this, particle, x, y, z, dx, dy, dz);
    }

    /** getGameTime: the server's clock. */
    @Override
    public long m_46467_() {
        return serverLevel.m_46467_();
    }

    /** getDayTime */
    @Override
    public long m_46468_() {
        return serverLevel.m_46468_();
    }

    /** getBlockState: the server's blocks. */
    @Override
    public BlockState m_8055_(BlockPos position) {
        return serverLevel.m_8055_(position);
    }
}
