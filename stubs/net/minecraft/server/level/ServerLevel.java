// Stand-in for Minecraft's ServerLevel: the server's flat world with its entity store, chunks, clock and data storage, saved and opened again.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import com.mojang.logging.LogUtils;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;

public class ServerLevel extends Level {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Chunks around the world spawn stay loaded; chunks within this distance of a player load. */
    private static final int SPAWN_CHUNK_RADIUS = 10;
    private static final int VIEW_DISTANCE = 10;
    /** Particles reach players within this many blocks. */
    private static final double PARTICLE_RANGE = 32.0D;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new LinkedHashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final BlockPos sharedSpawn;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
        this.server = server;
        this.sharedSpawn = new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    @Override
    public Scoreboard m_6188_() {
        return server.m_129896_();
    }

    public RecipeManager m_7465_() {
        return server.m_129894_();
    }

    public StructureTemplateManager m_215082_() {
        return server.m_236738_();
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** The world spawn: the surface block column at x 0, z 0. */
    public BlockPos m_220360_() {
        return sharedSpawn;
    }

    public int m_151558_() {
        return MAX_BUILD_HEIGHT;
    }

    public void m_8615_(long dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * Always sets air and ignores the moving flag in this stub; the game places the block of the
     * fluid there, so water stays, and passes moving on as a block-update flag.
     */
    public boolean m_7471_(BlockPos position, boolean moving) {
        return m_7731_(position, Blocks.f_50016_.m_49966_(), 3);
    }

    // ---- chunks ----

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    /** getChunk: loads the chunk (it stays loaded while a player is near or it lies in the spawn area). */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        // Each call builds a new LevelChunk object in this stub; the game hands back the same
        // chunk while it stays loaded.
        loadedChunks.add(chunkKey(chunkX, chunkZ));
        return new LevelChunk(this, chunkX, chunkZ);
    }

    public boolean m_46805_(BlockPos position) {
        int chunkX = position.m_123341_() >> 4;
        int chunkZ = position.m_123343_() >> 4;
        return loadedChunks.contains(chunkKey(chunkX, chunkZ)) || keptLoaded(chunkX, chunkZ);
    }

    private boolean keptLoaded(int chunkX, int chunkZ) {
        if (Math.abs(chunkX - (sharedSpawn.m_123341_() >> 4)) <= SPAWN_CHUNK_RADIUS
                && Math.abs(chunkZ - (sharedSpawn.m_123343_() >> 4)) <= SPAWN_CHUNK_RADIUS) {
            return true;
        }
        for (ServerPlayer player : m_6907_()) {
            if (Math.abs(chunkX - (((int) Math.floor(player.m_20185_())) >> 4)) <= VIEW_DISTANCE
                    && Math.abs(chunkZ - (((int) Math.floor(player.m_20189_())) >> 4)) <= VIEW_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    /** Chunks loaded on request unload once no player is near and they lie outside the spawn area. */
    private void unloadUnwatchedChunks() {
        loadedChunks.removeIf(key -> !keptLoaded((int) (key >> 32), key.intValue()));
    }

    // ---- entities ----

    public boolean m_7967_(Entity entity) {
        return addEntity(entity);
    }

    /** addNewPlayer: a player (real or fake) joins this level. */
    public void m_8834_(ServerPlayer player) {
        addEntity(player);
    }

    /**
     * Adds the entity unless it is removed, its UUID is already present, or a listener cancels
     * the Forge join event (or discards the entity while handling it).
     */
    private boolean addEntity(Entity entity) {
        if (entity.m_213877_()) {
            LOGGER.warn("Tried to add entity {} but it was marked as removed already", entity);
            return false;
        }
        if (entitiesByUuid.containsKey(entity.m_20148_())) {
            LOGGER.warn("UUID of added entity already exists: {}", entity);
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)) || entity.m_213877_()) {
            return false;
        }
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        track(entity, true);
        return true;
    }

    /**
     * removePlayerImmediately: the player leaves this level (logout, respawn into a new player);
     * as with any removal, Forge invalidates its capabilities first.
     */
    public void removePlayer(ServerPlayer player) {
        // The player is never marked removed in this stub and no removal reason is taken, unlike
        // the game, whose removePlayerImmediately removes the player with the given reason.
        player.invalidateCaps();
        leave(player);
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        leave(entity);
    }

    private void leave(Entity entity) {
        if (entitiesById.get(entity.m_19879_()) == entity) {
            entitiesById.remove(entity.m_19879_());
            entitiesByUuid.remove(entity.m_20148_());
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
            track(entity, false);
        }
    }

    /**
     * The flat world has no view distance: every player in the level tracks every other entity in
     * it. An entity that joins (a spawn, a login, a respawn) starts being tracked by the players
     * here, and a joining player starts tracking the entities here; leaving stops both.
     */
    private void track(Entity entity, boolean start) {
        for (Entity other : new ArrayList<>(entitiesById.values())) {
            if (other == entity || start && other.m_213877_()) {
                continue;
            }
            if (entity instanceof ServerPlayer player) {
                MinecraftForge.EVENT_BUS.post(start ? new PlayerEvent.StartTracking(player, other) : new PlayerEvent.StopTracking(player, other));
            }
            if (other instanceof ServerPlayer player) {
                MinecraftForge.EVENT_BUS.post(start ? new PlayerEvent.StartTracking(player, entity) : new PlayerEvent.StopTracking(player, entity));
            }
        }
    }

    /** Drops entities that were marked removed without telling the level. */
    private void purgeRemoved() {
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (entity.m_213877_()) {
                leave(entity);
            }
        }
    }

    @Override
    public Iterable<? extends Entity> entitiesInLevel() {
        return new ArrayList<>(entitiesById.values());
    }

    @Override
    public Entity m_6815_(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    public Entity m_8791_(UUID id) {
        Entity entity = entitiesByUuid.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (!entity.m_213877_()) {
                live.add(entity);
            }
        }
        return live;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (entity instanceof ServerPlayer player && !player.m_213877_()) {
                players.add(player);
            }
        }
        return Collections.unmodifiableList(players);
    }

    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : m_6907_()) {
            if (filter.test(player)) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * sendParticles: nothing is drawn on the server; the game's particle packet goes to every
     * player of this level within range, and the client, connected as one of them, makes the
     * particles. Returns how many players were sent it.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double spreadX, double spreadY, double spreadZ, double speed) {
        int reached = 0;
        for (ServerPlayer player : m_6907_()) {
            if (player.m_20182_().m_82531_(x, y, z) <= PARTICLE_RANGE * PARTICLE_RANGE) {
                reached++;
                ClientPacketListener connection = ClientPacketListener.of(player);
                if (connection != null) {
                    connection.handleParticles(particle, x, y, z, count, spreadX, spreadY, spreadZ, speed);
                }
            }
        }
        return reached;
    }

    /**
     * playSound: the game's sound packet goes to every player within the sound's range (16 blocks,
     * farther when louder) but the one excepted; the client, connected as one of them, plays it.
     */
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        double range = 16.0D * Math.max(1.0F, volume);
        for (ServerPlayer player : m_6907_()) {
            ClientPacketListener connection = ClientPacketListener.of(player);
            if (player != except && player.m_20182_().m_82531_(x, y, z) < range * range && connection != null) {
                connection.handleSoundEvent(sound);
            }
        }
    }

    // ---- ticking ----

    /**
     * One level tick: the clocks advance, then every live entity ticks (players too), removed
     * entities leave, and chunks no player watches unload.
     */
    public void tick() {
        gameTime++;
        // The day time advances on every tick here; the game holds it still when the
        // doDaylightCycle game rule is off.
        dayTime++;
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
        purgeRemoved();
        unloadUnwatchedChunks();
    }

    // ---- saving ----

    /**
     * save: what the game writes when the world closes: every dirty saved data through its own
     * save, the blocks that differ from the generated world, the entities with their NBT and type
     * id (players aside: the host saves each player as it leaves), and the clock.
     */
    public CompoundTag save() {
        dataStorage.m_78151_();
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Time", gameTime);
        tag.m_128356_("DayTime", dayTime);
        ListTag blocks = new ListTag();
        changedBlocks().forEach((position, state) -> {
            CompoundTag block = NbtUtils.writeBlockState(state);
            block.m_128356_("Pos", position.m_121878_());
            blocks.add(block);
        });
        tag.m_128365_("Blocks", blocks);
        ListTag entities = new ListTag();
        for (Entity entity : m_8583_()) {
            if (!(entity instanceof Player)) {
                CompoundTag saved = entity.m_20240_(new CompoundTag());
                saved.m_128359_("id", entity.m_6095_().id().toString());
                entities.add(saved);
            }
        }
        tag.m_128365_("Entities", entities);
        tag.m_128365_("Data", dataStorage.files());
        return tag;
    }

    /**
     * Opens what save wrote into this new level: the clock, the blocks, the saved data's files
     * (each loaded through its own load when the mod first asks for it), then the entities, each
     * made by its type, loaded from its NBT and joining as in the game (EntityJoinLevelEvent).
     */
    public void load(CompoundTag tag) {
        gameTime = tag.m_128454_("Time");
        dayTime = tag.m_128454_("DayTime");
        ListTag blocks = tag.m_128437_("Blocks", Tag.TAG_COMPOUND);
        for (int index = 0; index < blocks.size(); index++) {
            CompoundTag block = blocks.m_128728_(index);
            m_7731_(BlockPos.m_122022_(block.m_128454_("Pos")), NbtUtils.readBlockState(block), 3);
        }
        dataStorage.open(tag.m_128469_("Data"));
        ListTag entities = tag.m_128437_("Entities", Tag.TAG_COMPOUND);
        for (int index = 0; index < entities.size(); index++) {
            CompoundTag saved = entities.m_128728_(index);
            ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("id"));
            EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
            Entity entity = type == null ? null : type.m_20615_(this);
            if (entity == null) {
                LOGGER.warn("Skipping a saved entity of unknown type {}", saved.m_128461_("id"));
                continue;
            }
            entity.m_20258_(saved);
            addEntity(entity);
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}
