// Stand-in for Minecraft's ClientLevel: the client's view of the server's level — its entities, blocks and clock — plus the client's own players.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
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

    public ClientLevel(Level serverLevel) {
        super(serverLevel.m_46472_(), true, 0L);
        this.serverLevel = serverLevel;
    }

    public void addPlayer(AbstractClientPlayer player) {
        players.add(Objects.requireNonNull(player, "player"));
    }

    /** getEntity: a client player first, otherwise the server's entity with that id. */
    @Override
    public Entity m_6815_(int id) {
        for (AbstractClientPlayer player : players) {
            if (player.m_19879_() == id) {
                return player;
            }
        }
        return serverLevel.m_6815_(id);
    }

    /** players */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        return Collections.unmodifiableList(players);
    }

    @Override
    public Iterable<? extends Entity> entitiesInLevel() {
        Set<Integer> mirrored = new HashSet<>();
        List<Entity> entities = new ArrayList<>(players);
        players.forEach(player -> mirrored.add(player.m_19879_()));
        for (Entity entity : serverLevel.entitiesInLevel()) {
            if (!mirrored.contains(entity.m_19879_())) {
                entities.add(entity);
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
