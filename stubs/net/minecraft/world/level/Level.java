// Stand-in for Minecraft's Level: a flat world's blocks, its clock, and the entity queries both sides share.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = dimensionKey("overworld");
    public static final ResourceKey<Level> f_46429_ = dimensionKey("the_nether");

    /** The flat world: grass at y 64 over three layers of dirt, stone down to the bottom. */
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;
    public static final int SURFACE_Y = 64;
    private static final int DIRT_DEPTH = 3;

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final RandomSource random;
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;

    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final Map<Long, Integer> highestChangeInColumn = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.random = RandomSource.m_216335_(seed);
    }

    private static ResourceKey<Level> dimensionKey(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public RandomSource m_213780_() {
        return random;
    }

    /** The server running this level; a client level has none. */
    public MinecraftServer m_7654_() {
        return null;
    }

    public abstract RegistryAccess m_9598_();

    public abstract Scoreboard m_6188_();

    public DamageSources m_269111_() {
        if (damageSources == null) {
            damageSources = new DamageSources(m_9598_());
        }
        return damageSources;
    }

    // ---- blocks ----

    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    private static boolean outsideBuildHeight(int y) {
        return y < MIN_BUILD_HEIGHT || y >= MAX_BUILD_HEIGHT;
    }

    private static BlockState generatedState(int y) {
        if (outsideBuildHeight(y) || y > SURFACE_Y) {
            return Blocks.f_50016_.m_49966_();
        }
        if (y == SURFACE_Y) {
            return Blocks.f_50440_.m_49966_();
        }
        return y >= SURFACE_Y - DIRT_DEPTH ? Blocks.f_50493_.m_49966_() : Blocks.f_50069_.m_49966_();
    }

    private static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** The blocks that differ from the generated world: what a saved world keeps of them. */
    public Map<BlockPos, BlockState> changedBlocks() {
        return Collections.unmodifiableMap(changedBlocks);
    }

    public BlockState m_8055_(BlockPos position) {
        BlockState changed = changedBlocks.get(position);
        return changed != null ? changed : generatedState(position.m_123342_());
    }

    public FluidState m_6425_(BlockPos position) {
        return m_8055_(position).m_60819_();
    }

    public BlockEntity m_7702_(BlockPos position) {
        return blockEntities.get(position);
    }

    public boolean m_46597_(BlockPos position, BlockState state) {
        return m_7731_(position, state, 3);
    }

    /**
     * Puts the state at the position. Returns false outside the build height or when the position
     * already holds exactly this state. Update flags only matter to neighbours and clients, which
     * the flat world does not model.
     */
    public boolean m_7731_(BlockPos position, BlockState state, int flags) {
        int y = position.m_123342_();
        if (outsideBuildHeight(y)) {
            return false;
        }
        BlockPos key = position.m_7949_();
        BlockState previous = m_8055_(key);
        if (previous.equals(state)) {
            return false;
        }
        if (state.equals(generatedState(y))) {
            changedBlocks.remove(key);
        } else {
            changedBlocks.put(key, state);
            highestChangeInColumn.merge(column(key.m_123341_(), key.m_123343_()), y, Math::max);
        }
        if (previous.m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
            if (state.m_60734_().hasBlockEntity()) {
                blockEntities.put(key, new BlockEntity(key, state));
            }
        }
        return true;
    }

    /** The y just above the highest block in the column that counts for the heightmap type. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = Math.max(SURFACE_Y, highestChangeInColumn.getOrDefault(column(x, z), MIN_BUILD_HEIGHT));
        for (int y = top; y >= MIN_BUILD_HEIGHT; y--) {
            if (type.counts(m_8055_(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_BUILD_HEIGHT;
    }

    /** noCollision: no block's collision box overlaps the box. */
    public boolean m_45772_(AABB box) {
        // Only block boxes count here. The game's check also fails when the box overlaps an entity
        // that others collide with, such as a boat or a shulker.
        int minX = (int) Math.floor(box.f_82288_);
        int minY = (int) Math.floor(box.f_82289_);
        int minZ = (int) Math.floor(box.f_82290_);
        int maxX = (int) Math.ceil(box.f_82291_) - 1;
        int maxY = (int) Math.ceil(box.f_82292_) - 1;
        int maxZ = (int) Math.ceil(box.f_82293_) - 1;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    Optional<AABB> shape = shape(new BlockPos(x, y, z), ClipContext.Block.COLLIDER);
                    if (shape.isPresent() && shape.get().m_82381_(box)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private Optional<AABB> shape(BlockPos position, ClipContext.Block mode) {
        BlockState state = m_8055_(position);
        double height = mode == ClipContext.Block.COLLIDER
                ? state.m_60734_().collisionHeight()
                : state.m_60734_().outlineHeight();
        if (height <= 0.0D) {
            return Optional.empty();
        }
        int x = position.m_123341_();
        int y = position.m_123342_();
        int z = position.m_123343_();
        // Every shape here is a box that fills the block's full width from its floor up to one
        // height. The game uses each state's own voxel shape, which can be narrower or made of
        // several boxes.
        return Optional.of(new AABB(x, y, z, x + 1, y + height, z + 1));
    }

    /**
     * Walks the blocks the ray passes through, in order, and stops at the first block shape it
     * enters. A miss reports the ray's end.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_);
        int y = (int) Math.floor(from.f_82480_);
        int z = (int) Math.floor(from.f_82481_);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dz);
        double nextX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double nextY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double nextZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        while (true) {
            BlockPos position = new BlockPos(x, y, z);
            Optional<AABB> shape = shape(position, context.blockMode());
            if (shape.isPresent()) {
                Optional<Vec3> hit = shape.get().m_82371_(from, to);
                if (hit.isPresent()) {
                    return new BlockHitResult(hit.get(), false);
                }
            }
            double next = Math.min(nextX, Math.min(nextY, nextZ));
            if (next > 1.0D) {
                return new BlockHitResult(to, true);
            }
            if (next == nextX) {
                x += stepX;
                nextX += deltaX;
            } else if (next == nextY) {
                y += stepY;
                nextY += deltaY;
            } else {
                z += stepZ;
                nextZ += deltaZ;
            }
        }
    }

    // ---- entities ----

    public abstract Entity m_6815_(int id);

    public abstract List<? extends Player> m_6907_();

    /** Every entity this level currently holds, players included. */
    public abstract Iterable<? extends Entity> entitiesInLevel();

    /** Called by an entity when it is removed (discarded, killed, unloaded). */
    public void onEntityRemoved(Entity entity) {
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entitiesInLevel()) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    /** Entities of the class in the box, leaving out spectators. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> !entity.m_5833_());
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, entity -> entity != except && filter.test(entity));
    }

    /** The entity nearest to (x, y, z) among those in the box that the conditions accept for the source. */
    public <T extends LivingEntity> T m_45963_(Class<? extends T> type, TargetingConditions conditions,
            LivingEntity source, double x, double y, double z, AABB box) {
        T nearest = null;
        double nearestDistanceSqr = Double.MAX_VALUE;
        for (T candidate : m_6443_(type, box, entity -> true)) {
            if (!conditions.m_26885_(source, candidate)) {
                continue;
            }
            double distanceSqr = candidate.m_20182_().m_82531_(x, y, z);
            if (distanceSqr < nearestDistanceSqr) {
                nearest = candidate;
                nearestDistanceSqr = distanceSqr;
            }
        }
        return nearest;
    }

    public Player m_46003_(UUID id) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    // ---- effects: nothing here; ServerLevel sends sounds to the clients near, ClientLevel makes particles ----

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** playSound at the middle of a block. */
    public void m_5594_(Player except, BlockPos position, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, position.m_123341_() + 0.5D, position.m_123342_() + 0.5D, position.m_123343_() + 0.5D,
                sound, source, volume, pitch);
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }
}
