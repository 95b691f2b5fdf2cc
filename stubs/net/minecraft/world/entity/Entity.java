// Stand-in for Minecraft's Entity: id, UUID, position and look, tick count, persistent data, Forge capabilities, NBT.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.network.NetworkHooks;

public abstract class Entity implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final int MAX_AIR_SUPPLY = 300;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    private final RandomSource random = RandomSource.m_216327_();

    /** tickCount: advanced by every tick of this entity. */
    public int f_19797_;
    /** noPhysics: moves straight through blocks. */
    public boolean f_19794_;
    /** yRotO: the yaw at the start of this tick (for interpolation). */
    public float f_19859_;
    /** hasImpulse: velocity was changed from outside and must be sent to clients. */
    public boolean f_19864_;
    /** fallDistance */
    public float f_19789_;
    /** invulnerableTime: hurt cooldown in ticks. */
    public int f_19802_;

    private double x;
    private double y;
    private double z;
    private double xo;
    private double yo;
    private double zo;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    private boolean removed;
    private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int airSupply;

    private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private final List<Runnable> capabilityListeners = new ArrayList<>();
    private boolean capabilitiesValid = true;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.airSupply = MAX_AIR_SUPPLY;
        m_6034_(0.0D, 0.0D, 0.0D);
        m_8097_();
        gatherCapabilities();
    }

    /** Posts AttachCapabilitiesEvent for Entity and keeps what the listeners attached. */
    private void gatherCapabilities() {
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities.putAll(event.getCapabilities());
        capabilityListeners.addAll(event.getListeners());
    }

    /** defineSynchedData: declares the entity's synced values; subclasses add theirs. */
    protected abstract void m_8097_();

    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    // ---- identity ----

    /** getId: unique per JVM. */
    public int m_19879_() {
        return id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** setLevel: the entity now belongs to another level (a player changing dimension). */
    protected void setLevel(Level level) {
        this.level = level;
    }

    /** getServer: null on the client. */
    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return random;
    }

    // ---- position and rotation ----

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** getY(scale): the height at this fraction of the bounding box. */
    public double m_20227_(double scale) {
        return y + m_20206_() * scale;
    }

    /** getEyeY */
    public double m_20188_() {
        return y + eyeHeight();
    }

    /** position */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** blockPosition: the block containing the entity's feet. */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** setPos(Vec3) */
    public void m_146884_(Vec3 position) {
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    /** moveTo: places the entity and its previous-tick position, with a rotation. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        m_146922_(yRot);
        m_146926_(xRot);
        this.f_19859_ = this.yRot;
    }

    /** moveTo(Vec3): places the entity, keeping its rotation. */
    public void m_20219_(Vec3 position) {
        m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, yRot, xRot);
    }

    /** moveTo(BlockPos, yaw, pitch): the block's bottom centre. */
    public void m_20035_(BlockPos pos, float yRot, float xRot) {
        m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, xRot);
    }

    /** getPosition(partialTick): between last tick's position and the current one. */
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    /** lookAt: turns so the anchor (feet or eyes) faces {@code target}. */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        double fromY = anchor == EntityAnchorArgument.Anchor.EYES ? m_20188_() : y;
        double dx = target.f_82479_ - x;
        double dy = target.f_82480_ - fromY;
        double dz = target.f_82481_ - z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        // Yaw is not wrapped here, so it falls in (-270, 90]: a target at dx = -0.01, dz = -1
        // gives about -180.6, where the game's lookAt wraps it to about 179.4.
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        m_5616_(yRot);
        f_19859_ = yRot;
    }

    /** moveTo(x, y, z): places the entity, keeping its rotation. */
    public void m_6027_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) {
        // Moves the entity on either side here; the game's teleportTo acts only when the level is
        // a server level, and it also carries passengers.
        m_7678_(x, y, z, yRot, xRot);
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setXRot: pitch, clamped to straight up/down. */
    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) {
            // Every setXRot call clamps here; the game's setter stores any finite pitch and clamps
            // only in callers such as turn and load.
            this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
        }
    }

    /** getYHeadRot */
    public float m_6080_() {
        // Every entity keeps a head yaw here; the game's plain Entity always reports 0 and ignores
        // setYHeadRot, leaving head rotation to living entities.
        return yHeadRot;
    }

    /** setYHeadRot */
    public void m_5616_(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** setYBodyRot; only living entities have a body yaw. */
    public void m_5618_(float yBodyRot) {
    }

    /** getLookAngle: unit vector of the view direction from pitch and yaw. */
    public Vec3 m_20154_() {
        return calculateViewVector(xRot, yRot);
    }

    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    // ---- motion ----

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement(Vec3) */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    /** onGround */
    public boolean onGround() {
        return onGround;
    }

    /**
     * move: moves by {@code delta}. Without noPhysics the movement stops at full solid blocks on
     * each axis (vertical first), which also sets onGround and resets the fall distance.
     */
    public void m_6478_(MoverType moverType, Vec3 delta) {
        if (f_19794_) {
            m_6034_(x + delta.f_82479_, y + delta.f_82480_, z + delta.f_82481_);
            return;
        }
        // No step-up happens here, so a low ledge stops horizontal movement; the game lets an
        // entity with a step height climb such ledges.
        double dy = collideAxis(1, delta.f_82480_);
        m_6034_(x, y + dy, z);
        double dx = collideAxis(0, delta.f_82479_);
        m_6034_(x + dx, y, z);
        double dz = collideAxis(2, delta.f_82481_);
        m_6034_(x, y, z + dz);
        boolean verticalCollision = dy != delta.f_82480_;
        this.onGround = verticalCollision && delta.f_82480_ < 0.0D;
        if (onGround) {
            f_19789_ = 0.0F;
        } else if (dy < 0.0D) {
            f_19789_ -= (float) dy;
        }
        if (dx != delta.f_82479_ || dz != delta.f_82481_ || verticalCollision) {
            m_20334_(dx != delta.f_82479_ ? 0.0D : deltaMovement.f_82479_,
                    verticalCollision ? 0.0D : deltaMovement.f_82480_,
                    dz != delta.f_82481_ ? 0.0D : deltaMovement.f_82481_);
        }
    }

    /** How far the box can move along one axis (0 x, 1 y, 2 z) before touching a solid block. */
    private double collideAxis(int axis, double amount) {
        if (amount == 0.0D || level == null) {
            return amount;
        }
        AABB box = m_20191_();
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        double allowed = amount;
        double epsilon = 1.0E-7D;
        int fromX = (int) Math.floor(min[0] + epsilon);
        int toX = (int) Math.floor(max[0] - epsilon);
        int fromY = (int) Math.floor(min[1] + epsilon);
        int toY = (int) Math.floor(max[1] - epsilon);
        int fromZ = (int) Math.floor(min[2] + epsilon);
        int toZ = (int) Math.floor(max[2] - epsilon);
        if (axis == 0) {
            fromX = (int) Math.floor(Math.min(min[0], min[0] + amount));
            toX = (int) Math.floor(Math.max(max[0], max[0] + amount) - epsilon);
        } else if (axis == 1) {
            fromY = (int) Math.floor(Math.min(min[1], min[1] + amount));
            toY = (int) Math.floor(Math.max(max[1], max[1] + amount) - epsilon);
        } else {
            fromZ = (int) Math.floor(Math.min(min[2], min[2] + amount));
            toZ = (int) Math.floor(Math.max(max[2], max[2] + amount) - epsilon);
        }
        for (int bx = fromX; bx <= toX; bx++) {
            for (int by = fromY; by <= toY; by++) {
                for (int bz = fromZ; bz <= toZ; bz++) {
                    if (!blocksMovement(new BlockPos(bx, by, bz))) {
                        continue;
                    }
                    // Each blocking cell is treated as a whole unit cube; the game collides
                    // against each block state's own shape, so slabs, stairs and fences stop
                    // entities at other heights.
                    int blockMin = axis == 0 ? bx : axis == 1 ? by : bz;
                    if (amount > 0.0D && blockMin >= max[axis] - epsilon) {
                        allowed = Math.min(allowed, blockMin - max[axis]);
                    } else if (amount < 0.0D && blockMin + 1 <= min[axis] + epsilon) {
                        allowed = Math.max(allowed, blockMin + 1 - min[axis]);
                    }
                }
            }
        }
        return allowed;
    }

    /** Whether the block at {@code pos} is a solid obstacle for movement. */
    protected boolean blocksMovement(BlockPos pos) {
        return !level.m_8055_(pos).m_60795_();
    }

    // ---- size ----

    /** getBoundingBox: the type's size centred on x/z, standing on y. */
    public AABB m_20191_() {
        double halfWidth = m_20205_() / 2.0D;
        return new AABB(x - halfWidth, y, z - halfWidth, x + halfWidth, y + m_20206_(), z + halfWidth);
    }

    /** getBbWidth */
    public float m_20205_() {
        return type.width();
    }

    /** getBbHeight */
    public float m_20206_() {
        return type.height();
    }

    /** getEyeHeight */
    public float eyeHeight() {
        return m_20206_() * 0.85F;
    }

    // ---- distance ----

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    /** distanceToSqr(entity) */
    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- life cycle ----

    /** tick */
    public void m_8119_() {
        baseTick();
    }

    /** baseTick: remembers the previous position/rotation and advances the tick count. */
    public void baseTick() {
        // Here baseTick saves the previous position and counts the tick; in the game the level
        // does both before calling tick, and baseTick also handles fire, portals, water and
        // freezing.
        xo = x;
        yo = y;
        zo = z;
        f_19859_ = yRot;
        f_19797_++;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !m_213877_();
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** kill (/kill): an entity that has no health (an item, an arrow) is simply removed. */
    public void kill() {
        // The game's kill also emits an entity-die game event; none is sent here.
        m_146870_();
    }

    /** discard */
    public void m_146870_() {
        if (removed) {
            return;
        }
        removed = true;
        invalidateCaps();
        if (!(this instanceof Player)) {
            releaseCaps();
        }
        if (level != null) {
            level.onEntityRemoved(this);
        }
    }

    // ---- flags ----

    /** isInvulnerable */
    public boolean m_20147_() {
        return invulnerable;
    }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** isInvulnerableTo: removed entities and invulnerable ones take no damage. */
    public boolean m_6673_(DamageSource source) {
        // The game also lets a creative player's damage through invulnerability and makes
        // fire-immune types ignore fire damage; neither check exists here.
        return m_213877_() || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /** isNoGravity */
    public boolean m_20068_() {
        return noGravity;
    }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** isShiftKeyDown (crouching input) */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown */
    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** isSprinting */
    public boolean m_20142_() {
        return sprinting;
    }

    /** setSprinting */
    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** getAirSupply */
    public int m_20146_() {
        return airSupply;
    }

    /** setAirSupply */
    public void m_20301_(int airSupply) {
        this.airSupply = airSupply;
    }

    /** isInWater: the feet are in a water block. */
    public boolean isInWater() {
        // Only the single block at the feet is checked, on every call; the game updates water
        // contact once per tick from the whole bounding box.
        return level != null && !level.m_6425_(m_20183_()).m_76178_();
    }

    /** isSpectator: only players can be spectators. */
    public boolean m_5833_() {
        return false;
    }

    /** isAttackable */
    public boolean m_6097_() {
        return true;
    }

    /** isPickable: can be hit by a ray (targeting, projectiles). */
    public boolean m_6087_() {
        return false;
    }

    /** isPushable */
    public boolean m_6094_() {
        return false;
    }

    /** doPush: pushes the other entity away from this one. */
    protected void m_7324_(Entity other) {
        other.pushApart(this);
    }

    /** push(entity): moves apart from an overlapping entity. */
    private void pushApart(Entity other) {
        double dx = other.x - x;
        double dz = other.z - z;
        double distance = Math.max(Math.abs(dx), Math.abs(dz));
        // Pushing here ignores noPhysics and never sets hasImpulse; the game skips noPhysics
        // entities and sets hasImpulse on each pushed entity so the new velocity reaches clients.
        if (distance >= 0.01D) {
            distance = Math.sqrt(distance);
            double scale = Math.min(1.0D, 1.0D / distance) * 0.05D;
            if (m_6094_()) {
                m_20256_(deltaMovement.m_82520_(-dx / distance * scale, 0.0D, -dz / distance * scale));
            }
            if (other.m_6094_()) {
                other.m_20256_(other.deltaMovement.m_82520_(dx / distance * scale, 0.0D, dz / distance * scale));
            }
        }
    }

    /** interact: a right click by a player; plain entities do not react. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** hurt: a plain entity has no health, so nothing is damaged; living entities override. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** damageSources: the level's damage source factory. */
    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    // ---- names, tags, teams ----

    /** setCustomName */
    public void m_6593_(Component name) {
        this.customName = name;
    }

    /** getCustomName */
    public Component m_7770_() {
        return customName;
    }

    /** hasCustomName */
    public boolean m_8077_() {
        return customName != null;
    }

    /** setCustomNameVisible */
    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    /** getName: the custom name, else the type's name. */
    public Component m_7755_() {
        return customName != null ? customName : type.m_20676_();
    }

    /** getDisplayName */
    public Component m_5446_() {
        // Returns the bare name here; the game adds team formatting, a hover event and the UUID as
        // click insertion.
        return m_7755_();
    }

    /** getScoreboardName: the UUID for entities that are not players. */
    public String m_6302_() {
        return uuid.toString();
    }

    /** getTags */
    public Set<String> m_19880_() {
        return tags;
    }

    /** addTag: at most 1024 tags; false if already present. */
    public boolean m_20049_(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    /** removeTag */
    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    /** getTeam: this entity's scoreboard team, or null. */
    public PlayerTeam team() {
        return level.m_6188_().m_83500_(m_6302_());
    }

    /** isAlliedTo(entity): both are on the same scoreboard team. */
    public boolean m_7307_(Entity other) {
        PlayerTeam team = team();
        return team != null && team == other.team();
    }

    // ---- commands ----

    /** getPermissionLevel: entities other than players run commands at level 0. */
    public int permissionLevel() {
        return 0;
    }

    /** createCommandSourceStack: commands run as this entity, at its position and permission level. */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), permissionLevel(), m_20194_(), this);
    }

    /** sendSystemMessage: entities that are not players show no messages. */
    @Override
    public void m_213846_(Component message) {
    }

    @Override
    public boolean m_6999_() {
        return true;
    }

    @Override
    public boolean m_7028_() {
        return true;
    }

    // ---- dimensions and packets ----

    /**
     * changeDimension: a copy of this entity (same saved data and UUID) enters {@code destination}
     * at the same position and this one is removed; this entity when it already is there.
     */
    public Entity m_5489_(ServerLevel destination) {
        // The entity keeps its coordinates here; the game picks the entry point through its portal
        // logic, lets Forge's travel event cancel the move, and returns null rather than this for
        // a removed entity.
        if (destination == level || m_213877_()) {
            return this;
        }
        Entity copy = type.m_20615_(destination);
        if (copy == null) {
            return null;
        }
        copy.m_20258_(m_20240_(new CompoundTag()));
        copy.m_7678_(x, y, z, yRot, xRot);
        removed = true;
        if (level != null) {
            level.onEntityRemoved(this);
        }
        destination.m_7967_(copy);
        return copy;
    }

    /** getAddEntityPacket: the packet that makes clients spawn this entity. */
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // ---- Forge persistent data and capabilities ----

    /** Forge's per-entity custom data, saved as ForgeData. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (!capabilitiesValid) {
            return LazyOptional.empty();
        }
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> found = provider.getCapability(capability, side);
            if (found.isPresent()) {
                return found;
            }
        }
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return getCapability(capability, null);
    }

    /** Capabilities stop resolving until revived (removal, death); the providers are kept. */
    public void invalidateCaps() {
        capabilitiesValid = false;
    }

    /**
     * The attach listeners run once the entity is gone for good; players are exempt because a
     * removed player's data is still copied to its clone on respawn.
     */
    private void releaseCaps() {
        capabilityListeners.forEach(Runnable::run);
        capabilityListeners.clear();
    }

    /** Capabilities resolve again (e.g. to copy them in PlayerEvent.Clone). */
    public void reviveCaps() {
        capabilitiesValid = true;
    }

    // ---- saving ----

    /** saveWithoutId: position, motion, rotation, flags, tags, ForgeData, ForgeCaps and the subclass data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // The custom name is neither saved nor loaded here; the game stores it as CustomName,
        // along with fire, portal cooldown, silent and glowing data.
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yRot));
        rotation.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        // Air is written as an int tag here; the game writes a short.
        tag.m_128405_("Air", airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (customNameVisible) {
            tag.m_128379_("CustomNameVisible", true);
        }
        if (noGravity) {
            tag.m_128379_("NoGravity", true);
        }
        if (!tags.isEmpty()) {
            ListTag tagList = new ListTag();
            for (String entry : tags) {
                tagList.add(StringTag.m_129297_(entry));
            }
            tag.m_128365_("Tags", tagList);
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        CompoundTag caps = serializeCaps();
        if (!caps.m_128456_()) {
            tag.m_128365_("ForgeCaps", caps);
        }
        m_7380_(tag);
        return tag;
    }

    /** load: restores what saveWithoutId wrote. */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        }
        ListTag motion = tag.m_128437_("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) {
            // Motion is applied as saved; the game's load zeroes any component above 10 in
            // magnitude and clamps the position to the world's coordinate limits.
            m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        }
        ListTag rotation = tag.m_128437_("Rotation", Tag.TAG_FLOAT);
        if (rotation.size() == 2) {
            m_146922_(rotation.m_128775_(0));
            m_146926_(rotation.m_128775_(1));
            f_19859_ = yRot;
            yHeadRot = yRot;
        }
        f_19789_ = tag.m_128457_("FallDistance");
        if (tag.m_128441_("Air")) {
            airSupply = tag.m_128451_("Air");
        }
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        customNameVisible = tag.m_128471_("CustomNameVisible");
        noGravity = tag.m_128471_("NoGravity");
        // Existing tags are cleared even when the saved data has no Tags list; the game clears
        // them only when that list is present.
        tags.clear();
        ListTag tagList = tag.m_128437_("Tags", Tag.TAG_STRING);
        for (int index = 0; index < tagList.size() && index < 1024; index++) {
            tags.add(tagList.m_128778_(index));
        }
        if (tag.m_128425_("ForgeData", Tag.TAG_COMPOUND)) {
            persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        if (tag.m_128425_("ForgeCaps", Tag.TAG_COMPOUND)) {
            deserializeCaps(tag.m_128469_("ForgeCaps"));
        }
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.m_128500_(value));
        }
        return list;
    }

    private CompoundTag serializeCaps() {
        CompoundTag caps = new CompoundTag();
        capabilities.forEach((key, provider) -> {
            if (provider instanceof ICapabilitySerializable<?> serializable) {
                caps.m_128365_(key.toString(), serializable.serializeNBT());
            }
        });
        return caps;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deserializeCaps(CompoundTag caps) {
        capabilities.forEach((key, provider) -> {
            Tag saved = caps.m_128423_(key.toString());
            if (saved != null && provider instanceof ICapabilitySerializable serializable) {
                serializable.deserializeNBT(saved);
            }
        });
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type.id() + " #" + id + " @ " + x + ", " + y + ", " + z + "]";
    }
}
