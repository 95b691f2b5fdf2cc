/*
 * Keeps one leased companion entity with its Rogue owner on the server. Claims and releases go
 * through LodgeWorldData, which holds the lasting lease of owner id, entity id and dimension. The
 * per-owner, per-entity and per-item bookkeeping in the static maps is short-lived, and release
 * and clearTransientState wipe all of it. Each server tick, tick finds the tracked entity, moves
 * it into the owner's dimension, paths or teleports it beside the owner, and pulls loose items
 * nearby into the owner's inventory. rejoinOwner marks an owner as pending, so the next tick
 * rebinds the entity or, after a short grace, spawns a replacement.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;
import com.alrinia.marshalscharge.content.structure.LodgePlacementProfile;
import com.alrinia.marshalscharge.content.structure.LodgeWorldData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.progression.RpgCollectionProgressionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RenwaldCompanionService {

    /**
     * Persistent-data flag set by excludePlayerDrop; eligible rejects any item carrying it, so
     * marked drops are never pulled.
     */
    private static final String EXCLUDED_DROP_KEY = "marshals_charge:renwald_excluded";
    /**
     * Past this distance, a follower that is stalled or cannot path is teleported beside the
     * owner; within it, keepWithOwner only paths.
     */
    static final double OUT_OF_RANGE_DISTANCE = 5.0;
    /**
     * Past this distance keepWithOwner teleports at once, without trying to path.
     */
    static final double HARD_RECALL_DISTANCE = 32.0;

    /**
     * At or under this distance navigation stops and follow bookkeeping is dropped, so the
     * companion stands still near the owner.
     */
    private static final double FOLLOW_START_DISTANCE = 2.25;
    private static final double FOLLOW_SPEED = 1.25;
    /**
     * While a path is still running, a new one is requested at most this often.
     */
    private static final int PATH_REFRESH_TICKS = 10;
    /**
     * This many ticks in a row with no usable path trigger a teleport.
     */
    private static final int PATH_FAILURE_GRACE_TICKS = 10;
    /**
     * The distance is sampled every 10 ticks, and a sample counts as progress only if it shrank by
     * at least 0.25. Four samples in a row without progress, about 40 ticks, trigger a teleport.
     */
    private static final int PROGRESS_SAMPLE_TICKS = 10;
    private static final int STALLED_SAMPLE_LIMIT = 4;
    private static final double SAMPLE_DISTANCE_GAIN = 0.25;
    /**
     * Failed pending-rejoin attempts allowed before a replacement entity is spawned beside the
     * owner.
     */
    private static final int REJOIN_REPAIR_GRACE_TICKS = 5;
    /**
     * Items within 6 blocks of the companion's box are pulled at 0.32 per tick, and low items get
     * at least 0.18 of upward motion.
     */
    static final double MAGNET_RADIUS = 6.0;
    static final double MAGNET_PULL_SPEED = 0.32;
    static final double MAGNET_MIN_LIFT = 0.18;
    /**
     * Any other player within 8 blocks of an item blocks the pull; the check compares squared
     * distance against 64.
     */
    static final double BYSTANDER_RADIUS = 8.0;
    static final int UNOWNED_GRACE_TICKS = 60;
    /**
     * After a full-inventory refusal, an item is not retried for this many ticks.
     */
    static final int FULL_RETRY_TICKS = 100;
    /**
     * Items within this distance are transferred into the inventory instead of being pulled.
     */
    private static final double TRANSFER_DISTANCE = 1.0;

    /**
     * Keyed by item id: the game time before which eligible rejects that item. Entries are removed
     * only by a full clear.
     */
    private static final Map<UUID, Long> RETRY_AT = new HashMap<>();
    /**
     * Per owner: consecutive ticks in which the tracked entity could not be found; at 100 a
     * replacement is spawned.
     */
    private static final Map<UUID, Integer> MISSING_TICKS = new HashMap<>();
    /**
     * Owners whose next service must rebind the companion; the value counts failed attempts.
     */
    private static final Map<UUID, Integer> PENDING_REJOINS = new HashMap<>();
    private static final Map<UUID, FollowProgress> FOLLOW_PROGRESS = new HashMap<>();
    /**
     * Item ids being transferred right now, so transfer cannot run twice on the same item at once.
     */
    private static final Set<UUID> ACTIVE_ITEM_CLAIMS = new HashSet<>();
    /**
     * The owner already warned about a full inventory. It is cleared on a free slot or an accepted
     * item, so the message shows once per full spell.
     */
    private static UUID fullInventoryOwner;

    private RenwaldCompanionService() {
    }

    /**
     * Only a Rogue can claim, and only while the tracked entity is loaded. The lease is written to
     * LodgeWorldData before the entity's owner is set. OWNED_BY_OTHER leaves the entity alone;
     * every other result stamps this player as owner, and any result other than CLAIMED maps to
     * ALREADY_OWNED.
     */
    public static ClaimStatus claimForIntroduction(ServerPlayer player) {
        if (!isRogue(player)) return ClaimStatus.INVALID_OWNER;
        LodgeWorldData data = LodgeWorldData.get(player.f_8924_);
        RenwaldEntity renwald = findTracked(player.f_8924_, data).orElse(null);
        if (renwald == null) return ClaimStatus.RENWALD_UNAVAILABLE;
        LodgeWorldData.RenwaldClaimStatus result = data.claimRenwald(player.m_20148_(),
                renwald.m_20148_(), renwald.m_9236_().m_46472_().m_135782_());
        if (result == LodgeWorldData.RenwaldClaimStatus.OWNED_BY_OTHER) return ClaimStatus.OWNED_BY_OTHER;
        renwald.setRogueOwner(player.m_20148_());
        return result == LodgeWorldData.RenwaldClaimStatus.CLAIMED
                ? ClaimStatus.CLAIMED : ClaimStatus.ALREADY_OWNED;
    }

    /**
     * Ends whatever lease exists, whoever holds it, and returns false if there was none. It then
     * sends the entity home unowned and wipes the same state as clearTransientState.
     */
    public static boolean release(MinecraftServer server) {
        LodgeWorldData data = LodgeWorldData.get(server);
        Optional<UUID> released = data.releaseRenwald();
        if (released.isEmpty()) return false;
        findTracked(server, data).ifPresent(renwald -> {
            renwald.setRogueOwner(null);
            returnHome(server, renwald, data);
        });
        RETRY_AT.clear();
        MISSING_TICKS.clear();
        PENDING_REJOINS.clear();
        FOLLOW_PROGRESS.clear();
        ACTIVE_ITEM_CLAIMS.clear();
        fullInventoryOwner = null;
        return true;
    }

    /**
     * Releases only when this player holds the lease, so a rollback cannot end someone else's
     * claim.
     */
    public static void rollbackIntroductionClaim(ServerPlayer player) {
        LodgeWorldData data = LodgeWorldData.get(player.f_8924_);
        if (data.releaseRenwald(player.m_20148_())) {
            findTracked(player.f_8924_, data).ifPresent(renwald -> renwald.setRogueOwner(null));
            PENDING_REJOINS.remove(player.m_20148_());
        }
    }

    /**
     * If the lease's owner is offline or dead, the lease is kept but follow progress is dropped,
     * so following restarts fresh on return.
     */
    public static void tick(MinecraftServer server) {
        LodgeWorldData data = LodgeWorldData.get(server);
        UUID ownerId = data.renwaldOwnerId().orElse(null);
        if (ownerId == null) {
            ownerId = recoverCompletedRogueLease(server, data,
                    server.m_6846_().m_11314_());
            if (ownerId == null) return;
        }
        ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
        if (owner == null || !owner.m_6084_()) {
            data.renwaldEntityId().ifPresent(FOLLOW_PROGRESS::remove);
            return;
        }
        serviceLeasedOwner(owner, data);
    }

    /**
     * Order matters. A pending rejoin is settled first and may skip the whole tick; then the
     * full-inventory warning is reset; then the entity is found or, after 100 missing ticks,
     * respawned. After that it is moved across dimensions, made to follow or park, rebound and
     * given its item pull.
     */
    private static void serviceLeasedOwner(ServerPlayer owner, LodgeWorldData data) {
        UUID ownerId = owner.m_20148_();
        boolean creativeFlightPaused = isCreativeFlightPaused(owner);
        if (PENDING_REJOINS.containsKey(ownerId)
                && !completePendingRejoin(owner, data)) return;
        // A non-negative free-slot index means room again, so the next full spell warns anew.
        if (owner.m_150109_().m_36062_() >= 0 && ownerId.equals(fullInventoryOwner)) {
            fullInventoryOwner = null;
        }
        RenwaldEntity renwald = findTracked(owner.f_8924_, data).orElse(null);
        if (renwald == null) {
            // While the owner flies in creative the missing count is reset, not raised, so no
            // replacement spawns during flight.
            if (creativeFlightPaused) {
                MISSING_TICKS.remove(ownerId);
                return;
            }
            int missing = MISSING_TICKS.merge(ownerId, 1, Integer::sum);
            // With one call per server tick, 100 consecutive misses is five seconds at 20 ticks
            // per second.
            if (missing < 100) return;
            renwald = repairBesideOwner(owner, data);
            if (renwald == null) return;
        }
        MISSING_TICKS.remove(ownerId);
        renwald.setRogueOwner(ownerId);
        // Changing dimension yields a new entity object, which may carry a new id, so its progress
        // is reset and the rebind below records the current id.
        if (renwald.m_9236_() != owner.m_284548_()) {
            Entity changed = renwald.m_5489_(owner.m_284548_());
            if (!(changed instanceof RenwaldEntity moved)) return;
            renwald = moved;
            FOLLOW_PROGRESS.remove(renwald.m_20148_());
            if (!creativeFlightPaused) blinkBesideOwner(renwald, owner);
        }
        if (creativeFlightPaused) parkForCreativeFlight(renwald);
        else keepWithOwner(renwald, owner);
        // Rebinding every tick keeps the stored id and dimension current after moves or respawns.
        data.bindRenwald(renwald.m_20148_(), renwald.m_9236_().m_46472_().m_135782_());
        magnetTick(renwald, owner);
    }

    /**
     * The pending mark is set even when the owner is dead or flying, so a later tick finishes the
     * rejoin. An immediate attempt is made only when the owner can be joined now.
     */
    public static void rejoinOwner(ServerPlayer owner) {
        LodgeWorldData data = LodgeWorldData.get(owner.f_8924_);
        if (!data.isRenwaldOwner(owner.m_20148_())) return;
        PENDING_REJOINS.put(owner.m_20148_(), 0);
        if (!owner.m_6084_() || isCreativeFlightPaused(owner)) return;
        if (tryRejoinTracked(owner, data)) {
            PENDING_REJOINS.remove(owner.m_20148_());
        }
    }

    /**
     * Returns true when serviceLeasedOwner may go on this tick. Outside flight, each failed rebind
     * raises the count from 0, so the fifth failure, with attempts at 5, spawns a replacement.
     */
    private static boolean completePendingRejoin(ServerPlayer owner, LodgeWorldData data) {
        if (isCreativeFlightPaused(owner)) {
            // While the owner flies in creative, rebind the tracked entity and park it
            // where it stands instead of moving it beside the owner.
            RenwaldEntity renwald = findTracked(owner.f_8924_, data).orElse(null);
            if (renwald == null) return false;
            // The old id is kept because a dimension change can produce a new entity; progress
            // under both ids is removed.
            UUID previousEntityId = renwald.m_20148_();
            renwald.setRogueOwner(owner.m_20148_());
            if (renwald.m_9236_() != owner.m_284548_()) {
                Entity changed = renwald.m_5489_(owner.m_284548_());
                if (!(changed instanceof RenwaldEntity moved)) return false;
                renwald = moved;
            }
            FOLLOW_PROGRESS.remove(previousEntityId);
            FOLLOW_PROGRESS.remove(renwald.m_20148_());
            MISSING_TICKS.remove(owner.m_20148_());
            parkForCreativeFlight(renwald);
            data.bindRenwald(renwald.m_20148_(), renwald.m_9236_().m_46472_().m_135782_());
            PENDING_REJOINS.remove(owner.m_20148_());
            return true;
        }
        if (tryRejoinTracked(owner, data)) {
            PENDING_REJOINS.remove(owner.m_20148_());
            return true;
        }
        int attempts = PENDING_REJOINS.merge(owner.m_20148_(), 1, Integer::sum);
        if (attempts < REJOIN_REPAIR_GRACE_TICKS) return false;
        RenwaldEntity repaired = repairBesideOwner(owner, data);
        if (repaired == null) return false;
        PENDING_REJOINS.remove(owner.m_20148_());
        MISSING_TICKS.remove(owner.m_20148_());
        FOLLOW_PROGRESS.remove(repaired.m_20148_());
        return true;
    }

    /**
     * Rebinds the existing tracked entity to the owner, moving it across dimensions if needed and
     * teleporting it beside the owner. Returns false if it is not loaded or the move fails.
     */
    private static boolean tryRejoinTracked(ServerPlayer owner, LodgeWorldData data) {
        RenwaldEntity renwald = findTracked(owner.f_8924_, data).orElse(null);
        if (renwald == null) return false;
        UUID previousEntityId = renwald.m_20148_();
        renwald.setRogueOwner(owner.m_20148_());
        if (renwald.m_9236_() != owner.m_284548_()) {
            Entity changed = renwald.m_5489_(owner.m_284548_());
            if (!(changed instanceof RenwaldEntity moved)) return false;
            renwald = moved;
        }
        FOLLOW_PROGRESS.remove(previousEntityId);
        FOLLOW_PROGRESS.remove(renwald.m_20148_());
        MISSING_TICKS.remove(owner.m_20148_());
        blinkBesideOwner(renwald, owner);
        data.bindRenwald(renwald.m_20148_(), renwald.m_9236_().m_46472_().m_135782_());
        return true;
    }

    /**
     * Searches every loaded level for the stored id and skips removed entities. Returns empty when
     * no id is stored or the entity is not loaded.
     */
    public static Optional<RenwaldEntity> findTracked(MinecraftServer server, LodgeWorldData data) {
        UUID id = data.renwaldEntityId().orElse(null);
        if (id == null) return Optional.empty();
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (entity instanceof RenwaldEntity renwald && !renwald.m_213877_()) {
                return Optional.of(renwald);
            }
        }
        return Optional.empty();
    }

    public static void clearTransientState() {
        RETRY_AT.clear();
        MISSING_TICKS.clear();
        PENDING_REJOINS.clear();
        FOLLOW_PROGRESS.clear();
        ACTIVE_ITEM_CLAIMS.clear();
        fullInventoryOwner = null;
    }

    /**
     * Marks a dropped item so the pull in magnetTick never collects it.
     */
    public static void excludePlayerDrop(ItemEntity item) {
        item.getPersistentData().m_128379_(EXCLUDED_DROP_KEY, true);
    }

    /**
     * Whether this Renwald is not the tracked entity but still carries the
     * current lease owner.
     */
    public static boolean isStaleLeasedCopy(RenwaldEntity renwald) {
        // Entities outside a server level are never treated as stale.
        if (!(renwald.m_9236_() instanceof ServerLevel level)) return false;
        LodgeWorldData data = LodgeWorldData.get(level.m_7654_());
        UUID trackedEntityId = data.renwaldEntityId().orElse(null);
        UUID ownerId = data.renwaldOwnerId().orElse(null);
        return trackedEntityId != null && ownerId != null
                && !trackedEntityId.equals(renwald.m_20148_())
                && renwald.getRogueOwner().filter(ownerId::equals).isPresent();
    }

    /**
     * Test hook that runs the follow-or-park and item-pull steps directly, without the lease
     * lookup.
     */
    static void tickOwnedForTests(RenwaldEntity renwald, ServerPlayer owner) {
        if (isCreativeFlightPaused(owner)) parkForCreativeFlight(renwald);
        else keepWithOwner(renwald, owner);
        magnetTick(renwald, owner);
    }

    static boolean completePendingRejoinForTests(ServerPlayer owner) {
        return completePendingRejoin(owner, LodgeWorldData.get(owner.f_8924_));
    }

    static void serviceLeasedOwnerForTests(ServerPlayer owner) {
        serviceLeasedOwner(owner, LodgeWorldData.get(owner.f_8924_));
    }

    private static boolean isRogue(ServerPlayer player) {
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .map(rpg -> RogueLodgeIntroductionService.ROGUE_CLASS_ID.equals(rpg.classId()))
                .orElse(false);
    }

    /**
     * Only Rogues holding the introduction story receipt qualify. The entity id and dimension come
     * from the live entity if it is loaded, otherwise from stored values; with neither, no lease
     * is granted. A granted lease is marked pending so the next service pulls the companion over.
     */
    private static UUID recoverCompletedRogueLease(MinecraftServer server,
                                                   LodgeWorldData data,
                                                   List<ServerPlayer> onlinePlayers) {
        List<ServerPlayer> completedRogues = new ArrayList<>();
        for (ServerPlayer player : onlinePlayers) {
            boolean completedBeforeLease = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                    .map(rpg -> RogueLodgeIntroductionService.ROGUE_CLASS_ID.equals(rpg.classId())
                            && rpg.hasStoryReceipt(RogueLodgeIntroductionService.STORY_ID))
                    .orElse(false);
            if (completedBeforeLease) completedRogues.add(player);
        }
        // A single completed Rogue takes the lease; with several, only one
        // standing alone at the shared arrival point qualifies.
        ServerPlayer owner = completedRogues.size() == 1 ? completedRogues.get(0)
                : uniqueCandidateAtSharedArrival(completedRogues);
        if (owner == null) return null;
        RenwaldEntity renwald = findTracked(server, data).orElse(null);
        UUID entityId = renwald != null ? renwald.m_20148_() : data.renwaldEntityId().orElse(null);
        ResourceLocation dimensionId = renwald != null ? renwald.m_9236_().m_46472_().m_135782_()
                : data.renwaldDimensionId().orElse(null);
        if (entityId == null || dimensionId == null) return null;
        LodgeWorldData.RenwaldClaimStatus status = data.claimRenwald(owner.m_20148_(), entityId, dimensionId);
        if (status == LodgeWorldData.RenwaldClaimStatus.OWNED_BY_OTHER) return null;
        if (renwald != null) renwald.setRogueOwner(owner.m_20148_());
        PENDING_REJOINS.put(owner.m_20148_(), 0);
        return owner.m_20148_();
    }

    /**
     * Returns null when no candidate, or more than one, stands at the shared arrival point.
     */
    private static ServerPlayer uniqueCandidateAtSharedArrival(List<ServerPlayer> completedRogues) {
        ServerPlayer candidate = null;
        for (ServerPlayer player : completedRogues) {
            if (!RogueLodgeIntroductionService.isAtSharedArrival(player)) continue;
            if (candidate != null) return null;
            candidate = player;
        }
        return candidate;
    }

    static UUID recoverCompletedRogueLeaseForTests(ServerPlayer player) {
        return recoverCompletedRogueLease(player.f_8924_, LodgeWorldData.get(player.f_8924_),
                List.of(player));
    }

    /**
     * Spawns a new entity in the owner's level, with its home set from the lodge origin plus the
     * marker offset when an origin is known. It is placed at a safe spot, or on the owner if none
     * exists, facing the owner's yaw. Binding the new id makes it the tracked entity; null means
     * creation or adding failed.
     */
    private static RenwaldEntity repairBesideOwner(ServerPlayer owner, LodgeWorldData data) {
        RenwaldEntity renwald = ModEntities.RENWALD.get().m_20615_(owner.m_284548_());
        if (renwald == null) return null;
        LodgeWorldData lodge = LodgeWorldData.get(owner.f_8924_);
        lodge.origin().ifPresent(origin -> renwald.setLodgeHome(origin.m_7918_(
                LodgePlacementProfile.RENWALD_MARKER.offset().x(),
                LodgePlacementProfile.RENWALD_MARKER.offset().y(),
                LodgePlacementProfile.RENWALD_MARKER.offset().z())));
        Vec3 destination = safeDestination(owner).orElse(owner.m_20182_());
        renwald.m_7678_(destination.f_82479_, destination.f_82480_, destination.f_82481_, owner.m_146908_(), 0F);
        if (!owner.m_284548_().m_7967_(renwald)) return null;
        renwald.setRogueOwner(owner.m_20148_());
        data.bindRenwald(renwald.m_20148_(), owner.m_284548_().m_46472_().m_135782_());
        return renwald;
    }

    /**
     * Worked example: at distance 10 and time 1000, progress starts with sample 10, next sample at
     * 1010 and a path due now. If every sample from 1010 to 1040 stays above 9.75, the fourth
     * stalled sample triggers a teleport, since 10 exceeds 5.
     */
    private static void keepWithOwner(RenwaldEntity renwald, ServerPlayer owner) {
        double distance = renwald.m_20270_(owner);
        UUID renwaldId = renwald.m_20148_();
        if (distance <= FOLLOW_START_DISTANCE) {
            renwald.m_21573_().m_26573_();
            FOLLOW_PROGRESS.remove(renwaldId);
            return;
        }
        if (distance > HARD_RECALL_DISTANCE) {
            blinkBesideOwner(renwald, owner);
            FOLLOW_PROGRESS.remove(renwaldId);
            return;
        }
        long now = ((ServerLevel) renwald.m_9236_()).m_46467_();
        FollowProgress progress = FOLLOW_PROGRESS.computeIfAbsent(
                renwaldId, ignored -> new FollowProgress(distance, now));
        // A finished navigation counts as no path, which forces a fresh request this tick.
        boolean pathAvailable = !renwald.m_21573_().m_26571_();
        if (!pathAvailable || progress.shouldRefreshPath(now)) {
            pathAvailable = renwald.m_21573_().m_26519_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                    FOLLOW_SPEED);
            progress.markPathRefreshed(now);
        }
        progress.observe(distance, pathAvailable, now);
        // Within 5 blocks a stalled follower is never teleported; it only keeps retrying the path.
        if (distance > OUT_OF_RANGE_DISTANCE && progress.shouldBlink()) {
            blinkBesideOwner(renwald, owner);
            FOLLOW_PROGRESS.remove(renwaldId);
        }
    }

    private static boolean isCreativeFlightPaused(ServerPlayer owner) {
        return owner.m_7500_() && owner.m_150110_().f_35935_;
    }

    /**
     * Stops navigation and drops follow progress so nothing pushes the entity toward the flying
     * owner.
     */
    private static void parkForCreativeFlight(RenwaldEntity renwald) {
        renwald.m_21573_().m_26573_();
        Vec3 movement = renwald.m_20184_();
        // Cancel horizontal motion and any upward drift; falling continues.
        renwald.m_20334_(0, Math.min(0, movement.f_82480_), 0);
        FOLLOW_PROGRESS.remove(renwald.m_20148_());
    }

    /**
     * Velocity is zeroed and navigation stopped so leftover motion or an old path does not carry
     * it away from the new spot.
     */
    private static void blinkBesideOwner(RenwaldEntity renwald, ServerPlayer owner) {
        Vec3 destination = safeDestination(owner).orElse(owner.m_20182_());
        renwald.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        renwald.m_20256_(Vec3.f_82478_);
        renwald.m_21573_().m_26573_();
    }

    /**
     * Scans layers from one block above the owner's block down to two below. Each layer tries the
     * four side neighbours, then the four diagonals, then the owner's own column. A spot needs a
     * floor with a sturdy upward face, no fluid at feet or head, a floor that is not dangerous,
     * and room for the entity's box. For an owner at (10,64,10), the first candidate has feet at
     * (9,65,10) on floor (9,64,10).
     */
    private static Optional<Vec3> safeDestination(ServerPlayer owner) {
        ServerLevel level = owner.m_284548_();
        BlockPos center = owner.m_20183_();
        int[][] offsets = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {0, 0}};
        for (int y = 1; y >= -2; y--) {
            for (int[] offset : offsets) {
                BlockPos feet = center.m_7918_(offset[0], y, offset[1]);
                BlockState below = level.m_8055_(feet.m_7495_());
                if (!below.m_60783_(level, feet.m_7495_(), Direction.UP)) continue;
                if (!level.m_6425_(feet).m_76178_() || !level.m_6425_(feet.m_7494_()).m_76178_()
                        || dangerous(below)) continue;
                Vec3 candidate = Vec3.m_82539_(feet);
                AABB bounds = ModEntities.RENWALD.get().m_20680_().m_20393_(candidate);
                if (level.m_45772_(bounds)) return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    /**
     * The six listed block types are refused as floors for teleport spots.
     */
    private static boolean dangerous(BlockState state) {
        return state.m_60713_(Blocks.f_50450_)
                || state.m_60713_(Blocks.f_50128_)
                || state.m_60713_(Blocks.f_50683_)
                || state.m_60713_(Blocks.f_50684_)
                || state.m_60713_(Blocks.f_50083_)
                || state.m_60713_(Blocks.f_50084_);
    }

    /**
     * Example: an item 3 blocks east at the same height gets pull (-3,0.5,0), about
     * (-0.316,0.053,0) after scaling to 0.32. Because it sits no higher than 0.35 above the
     * companion, its upward part is raised to 0.18.
     */
    private static void magnetTick(RenwaldEntity renwald, ServerPlayer owner) {
        ServerLevel level = (ServerLevel) renwald.m_9236_();
        long now = level.m_46467_();
        for (ItemEntity item : level.m_6443_(ItemEntity.class,
                renwald.m_20191_().m_82400_(MAGNET_RADIUS), Entity::m_6084_)) {
            if (!eligible(item, owner, now)) continue;
            double distance = item.m_20270_(renwald);
            if (distance <= TRANSFER_DISTANCE) {
                transfer(item, renwald, owner, now);
                continue;
            }
            Vec3 pull = renwald.m_20182_().m_82520_(0, 0.5, 0).m_82546_(item.m_20182_());
            // Skips a near-zero pull, since normalising it gives no usable direction.
            if (pull.m_82556_() > 0.0001) {
                Vec3 attraction = pull.m_82541_().m_82490_(MAGNET_PULL_SPEED);
                // Items at or below Renwald's height get a minimum upward lift.
                if (item.m_20186_() <= renwald.m_20186_() + 0.35 && attraction.f_82480_ < MAGNET_MIN_LIFT) {
                    attraction = new Vec3(attraction.f_82479_, MAGNET_MIN_LIFT, attraction.f_82481_);
                }
                item.m_20256_(attraction);
                item.f_19864_ = true;
            }
        }
    }

    /**
     * Cheap checks run first, then a full save of the item to read its tags, then the bystander
     * scan. Items with a thrower are never pulled, and items with an owner only when that owner is
     * this player.
     */
    private static boolean eligible(ItemEntity item, ServerPlayer owner, long now) {
        if (item.getPersistentData().m_128471_(EXCLUDED_DROP_KEY)) return false;
        if (item.m_32055_().m_41619_() || item.m_32063_()) return false;
        if (item.m_32059_() < UNOWNED_GRACE_TICKS) return false;
        if (now < RETRY_AT.getOrDefault(item.m_20148_(), 0L)) return false;
        CompoundTag saved = new CompoundTag();
        item.m_20240_(saved);
        if (saved.m_128403_("Thrower")) return false;
        if (saved.m_128403_("Owner") && !owner.m_20148_().equals(saved.m_128342_("Owner"))) return false;
        return ((ServerLevel) item.m_9236_()).m_8795_(player ->
                !player.m_20148_().equals(owner.m_20148_())
                        && player.m_20280_(item) <= BYSTANDER_RADIUS * BYSTANDER_RADIUS).isEmpty();
    }

    /**
     * Eligibility is checked again under the claim, and a copy of the stack is inserted, so the
     * item changes only once the accepted count is known. Example: 64 offered and 40 accepted
     * leaves a remainder of 24, which rests at the companion's feet for 100 ticks.
     */
    private static void transfer(ItemEntity item, RenwaldEntity renwald, ServerPlayer owner, long now) {
        if (!ACTIVE_ITEM_CLAIMS.add(item.m_20148_())) return;
        try {
        if (!eligible(item, owner, now)) return;
        ItemStack original = item.m_32055_();
        ItemStack insertion = original.m_41777_();
        int before = insertion.m_41613_();
        owner.m_150109_().m_36054_(insertion);
        int accepted = before - insertion.m_41613_();
        if (accepted <= 0) {
            restAtFeet(item, renwald, now);
            if (!owner.m_20148_().equals(fullInventoryOwner)) {
                owner.m_213846_(Component.m_237113_(
                        "Psst - your inventory is full, can you clean that up?"));
                fullInventoryOwner = owner.m_20148_();
            }
            return;
        }

        // Discovery sees the stack as it was before the transfer, not the remainder.
        RpgCollectionProgressionService.discoverStack(owner, original);
        fullInventoryOwner = null;
        if (accepted >= original.m_41613_()) {
            item.m_146870_();
        } else {
            ItemStack remainder = original.m_41777_();
            remainder.m_41774_(accepted);
            item.m_32045_(remainder);
            restAtFeet(item, renwald, now);
        }
        owner.f_36096_.m_38946_();
        } finally {
            // Runs on every exit, including early returns, so a claim never stays stuck.
            ACTIVE_ITEM_CLAIMS.remove(item.m_20148_());
        }
    }

    /**
     * Drops the item at the companion's feet without motion and blocks retries for
     * FULL_RETRY_TICKS.
     */
    private static void restAtFeet(ItemEntity item, RenwaldEntity renwald, long now) {
        item.m_6021_(renwald.m_20185_(), renwald.m_20186_(), renwald.m_20189_());
        item.m_20256_(Vec3.f_82478_);
        RETRY_AT.put(item.m_20148_(), now + FULL_RETRY_TICKS);
    }

    /**
     * Does nothing without a lodge origin. If the move to the primary level does not yield the
     * entity type, the original entity is placed instead, at the centre of the home block facing
     * yaw 180.
     */
    private static void returnHome(MinecraftServer server, RenwaldEntity renwald,
                                   LodgeWorldData data) {
        BlockPos origin = data.origin().orElse(null);
        if (origin == null) return;
        BlockPos home = origin.m_7918_(LodgePlacementProfile.RENWALD_MARKER.offset().x(),
                LodgePlacementProfile.RENWALD_MARKER.offset().y(),
                LodgePlacementProfile.RENWALD_MARKER.offset().z());
        RenwaldEntity current = renwald;
        if (renwald.m_9236_() != server.m_129783_()) {
            Entity changed = renwald.m_5489_(server.m_129783_());
            if (changed instanceof RenwaldEntity moved) current = moved;
        }
        current.setLodgeHome(home);
        current.m_7678_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 180F, 0F);
        data.bindRenwald(current.m_20148_(), server.m_129783_().m_46472_().m_135782_());
    }

    public enum ClaimStatus { CLAIMED, ALREADY_OWNED, OWNED_BY_OTHER, INVALID_OWNER, RENWALD_UNAVAILABLE }

    /**
     * Per-entity follow state with two separate teleport triggers: consecutive path failures and
     * consecutive samples without progress.
     */
    private static final class FollowProgress {
        private double sampleDistance;
        private long nextSampleAt;
        private long nextPathRefreshAt;
        private int failedPathTicks;
        private int stalledSamples;

        private FollowProgress(double distance, long now) {
            sampleDistance = distance;
            nextSampleAt = now + PROGRESS_SAMPLE_TICKS;
            nextPathRefreshAt = now;
        }

        private boolean shouldRefreshPath(long now) {
            return now >= nextPathRefreshAt;
        }

        private void markPathRefreshed(long now) {
            nextPathRefreshAt = now + PATH_REFRESH_TICKS;
        }

        /**
         * Path failure is counted on every call, but the distance is compared only once per
         * sampling period, against the previous sample.
         */
        private void observe(double distance, boolean pathAvailable, long now) {
            failedPathTicks = pathAvailable ? 0 : failedPathTicks + 1;
            if (now < nextSampleAt) return;
            boolean gained = distance <= sampleDistance - SAMPLE_DISTANCE_GAIN;
            stalledSamples = gained ? 0 : stalledSamples + 1;
            sampleDistance = distance;
            nextSampleAt = now + PROGRESS_SAMPLE_TICKS;
        }

        private boolean shouldBlink() {
            return failedPathTicks >= PATH_FAILURE_GRACE_TICKS
                    || stalledSamples >= STALLED_SAMPLE_LIMIT;
        }
    }
}
