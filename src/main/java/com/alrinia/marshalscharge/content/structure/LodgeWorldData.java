/*
 * Persists one world-wide Lodge record in the overworld's saved-data storage. The record holds a
 * reserved origin, whether placement finished, retry timing, the progress of the layout (wing) and
 * access migrations with any recorded obstruction, the entity ids bound to NPC roles, a Renwald
 * lease, and the set of players who discovered the Lodge. load reads a tag defensively: it clamps
 * negative numbers to 0 and drops flags that cannot hold, such as a started migration on an
 * unplaced or already current Lodge. m_7176_ writes the fields back. The mutators follow a
 * lifecycle: reserveOrigin resets progress, markPlaced or markPlacedCurrentLayout completes it,
 * and wing and access repairs then move through placing, complete or failed states, each change
 * marking the data dirty so it is saved.
 */
package com.alrinia.marshalscharge.content.structure;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class LodgeWorldData extends SavedData {
    /**
     * get looks the record up by this name, so changing it would stop existing saves from being
     * found.
     */
    static final String DATA_NAME = "marshals_charge_lodge";

    private static final String ORIGIN_KEY = "Origin";
    private static final String PLACED_KEY = "Placed";
    private static final String NEXT_RETRY_KEY = "NextRetryGameTime";
    private static final String ATTEMPTS_KEY = "PlacementAttempts";
    private static final String DISCOVERED_PLAYERS_KEY = "DiscoveredPlayers";
    private static final String LAYOUT_VERSION_KEY = "LayoutVersion";
    private static final String WING_PLACEMENT_STARTED_KEY = "WingPlacementStarted";
    private static final String WING_STATUS_KEY = "WingStatus";
    private static final String WING_OBSTRUCTION_POS_KEY = "WingObstructionPos";
    private static final String WING_OBSTRUCTION_BLOCK_KEY = "WingObstructionBlock";
    private static final String ACCESS_VERSION_KEY = "AccessVersion";
    private static final String ACCESS_PLACEMENT_STARTED_KEY = "AccessPlacementStarted";
    private static final String ACCESS_STATUS_KEY = "AccessStatus";
    private static final String ACCESS_STEPS_KEY = "AccessSteps";
    private static final String ACCESS_OBSTRUCTION_POS_KEY = "AccessObstructionPos";
    private static final String ACCESS_OBSTRUCTION_BLOCK_KEY = "AccessObstructionBlock";
    private static final String THARGUS_ENTITY_KEY = "ThargusEntity";
    private static final String CHANDRA_ENTITY_KEY = "ChandraEntity";
    private static final String DORDRICT_ENTITY_KEY = "DordrictEntity";
    private static final String RENWALD_ENTITY_KEY = "RenwaldEntity";
    private static final String RENWALD_OWNER_KEY = "RenwaldOwner";
    private static final String RENWALD_DIMENSION_KEY = "RenwaldDimension";

    /**
     * Null until reserveOrigin sets it; load keeps placed true only when this is present.
     */
    private BlockPos origin;
    private boolean placed;
    private long nextRetryGameTime;
    private int placementAttempts;
    private int layoutVersion;
    private boolean wingPlacementStarted;
    /**
     * Holds "not_started", "placing", "complete", "failed", "placement_failed" or a status string
     * passed in by a caller.
     */
    private String wingStatus = "not_started";
    private BlockPos wingObstructionPos;
    private String wingObstructionBlock = "";
    private int accessVersion;
    private boolean accessPlacementStarted;
    private String accessStatus = "not_started";
    /**
     * Length of the front approach being repaired, checked against FRONT_APPROACH_MAX_LENGTH when
     * a repair starts and reset to 0 on failure or clear.
     */
    private int accessSteps;
    private BlockPos accessObstructionPos;
    private String accessObstructionBlock = "";
    private UUID thargusEntityId;
    private UUID chandraEntityId;
    private UUID dordrictEntityId;
    private UUID renwaldEntityId;
    /**
     * Non-null while a player holds the Renwald lease; hasRenwaldLease and isRenwaldOwner read
     * only this field.
     */
    private UUID renwaldOwnerId;
    private ResourceLocation renwaldDimensionId;
    /**
     * Cleared by reserveOrigin whenever the origin moves.
     */
    private final Set<UUID> discoveredPlayers = new HashSet<>();

    /**
     * Always resolved through the overworld's storage, so every dimension shares this one record;
     * an existing save under DATA_NAME is read with load, otherwise a fresh empty instance is
     * created.
     */
    public static LodgeWorldData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
                LodgeWorldData::load,
                LodgeWorldData::new,
                DATA_NAME
        );
    }

    public static LodgeWorldData load(CompoundTag tag) {
        LodgeWorldData data = new LodgeWorldData();
        if (tag.m_128425_(ORIGIN_KEY, Tag.TAG_LONG)) {
            data.origin = BlockPos.m_122022_(tag.m_128454_(ORIGIN_KEY));
        }
        // Placed without an origin is dropped, so a loaded placed record always has an origin. For
        // example, Placed=true with no Origin loads as unplaced with layout version 0.
        data.placed = tag.m_128471_(PLACED_KEY) && data.origin != null;
        // Records without a layout version count as v1 when placed, otherwise v0.
        data.layoutVersion = tag.m_128425_(LAYOUT_VERSION_KEY, Tag.TAG_INT)
                ? Math.max(0, tag.m_128451_(LAYOUT_VERSION_KEY))
                : data.placed ? LodgePlacementProfile.LEGACY_LAYOUT_VERSION : 0;
        // A started wing journal survives only for a placed Lodge still below the current layout
        // version; any other combination is discarded on load.
        data.wingPlacementStarted = tag.m_128471_(WING_PLACEMENT_STARTED_KEY) && data.placed
                && data.layoutVersion < LodgePlacementProfile.CURRENT_LAYOUT_VERSION;
        if (tag.m_128425_(WING_STATUS_KEY, Tag.TAG_STRING)) {
            data.wingStatus = tag.m_128461_(WING_STATUS_KEY);
        }
        if (tag.m_128425_(WING_OBSTRUCTION_POS_KEY, Tag.TAG_LONG)) {
            data.wingObstructionPos = BlockPos.m_122022_(tag.m_128454_(WING_OBSTRUCTION_POS_KEY));
        }
        if (tag.m_128425_(WING_OBSTRUCTION_BLOCK_KEY, Tag.TAG_STRING)) {
            data.wingObstructionBlock = tag.m_128461_(WING_OBSTRUCTION_BLOCK_KEY);
        }
        // Absent integer keys read as 0, so an older record without AccessVersion counts as
        // needing access repair; negative values are clamped to 0.
        data.accessVersion = Math.max(0, tag.m_128451_(ACCESS_VERSION_KEY));
        data.accessSteps = Math.max(0, tag.m_128451_(ACCESS_STEPS_KEY));
        // As with the wing journal, a started access repair is kept only for a placed Lodge that
        // is still below the current access version.
        data.accessPlacementStarted = tag.m_128471_(ACCESS_PLACEMENT_STARTED_KEY)
                && data.placed
                && data.accessVersion < LodgePlacementProfile.CURRENT_ACCESS_VERSION;
        if (tag.m_128425_(ACCESS_STATUS_KEY, Tag.TAG_STRING)) {
            data.accessStatus = tag.m_128461_(ACCESS_STATUS_KEY);
        }
        if (tag.m_128425_(ACCESS_OBSTRUCTION_POS_KEY, Tag.TAG_LONG)) {
            data.accessObstructionPos = BlockPos.m_122022_(tag.m_128454_(ACCESS_OBSTRUCTION_POS_KEY));
        }
        if (tag.m_128425_(ACCESS_OBSTRUCTION_BLOCK_KEY, Tag.TAG_STRING)) {
            data.accessObstructionBlock = tag.m_128461_(ACCESS_OBSTRUCTION_BLOCK_KEY);
        }
        // Clamped so a corrupt negative time cannot make the retry condition behave differently
        // from a time of 0.
        data.nextRetryGameTime = Math.max(0L, tag.m_128454_(NEXT_RETRY_KEY));
        data.placementAttempts = Math.max(0, tag.m_128451_(ATTEMPTS_KEY));
        if (tag.m_128403_(THARGUS_ENTITY_KEY)) {
            data.thargusEntityId = tag.m_128342_(THARGUS_ENTITY_KEY);
        }
        if (tag.m_128403_(CHANDRA_ENTITY_KEY)) {
            data.chandraEntityId = tag.m_128342_(CHANDRA_ENTITY_KEY);
        }
        if (tag.m_128403_(DORDRICT_ENTITY_KEY)) {
            data.dordrictEntityId = tag.m_128342_(DORDRICT_ENTITY_KEY);
        }
        if (tag.m_128403_(RENWALD_ENTITY_KEY)) {
            data.renwaldEntityId = tag.m_128342_(RENWALD_ENTITY_KEY);
        }
        if (tag.m_128403_(RENWALD_OWNER_KEY)) {
            data.renwaldOwnerId = tag.m_128342_(RENWALD_OWNER_KEY);
        }
        if (tag.m_128425_(RENWALD_DIMENSION_KEY, Tag.TAG_STRING)) {
            data.renwaldDimensionId = ResourceLocation.m_135820_(tag.m_128461_(RENWALD_DIMENSION_KEY));
        }

        // Only int-array entries are requested, so a list saved with another element type is not
        // read into the set.
        ListTag discovered = tag.m_128437_(DISCOVERED_PLAYERS_KEY, Tag.TAG_INT_ARRAY);
        for (Tag entry : discovered) {
            try {
                data.discoveredPlayers.add(NbtUtils.m_129233_(entry));
            } catch (IllegalArgumentException ignored) {
                // Skip malformed UUID entries rather than discarding the valid remainder of the set.
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        if (origin != null) {
            tag.m_128356_(ORIGIN_KEY, origin.m_121878_());
        }
        tag.m_128379_(PLACED_KEY, placed);
        tag.m_128356_(NEXT_RETRY_KEY, nextRetryGameTime);
        tag.m_128405_(ATTEMPTS_KEY, placementAttempts);
        tag.m_128405_(LAYOUT_VERSION_KEY, layoutVersion);
        tag.m_128379_(WING_PLACEMENT_STARTED_KEY, wingPlacementStarted);
        tag.m_128359_(WING_STATUS_KEY, wingStatus);
        if (wingObstructionPos != null) {
            tag.m_128356_(WING_OBSTRUCTION_POS_KEY, wingObstructionPos.m_121878_());
        }
        if (!wingObstructionBlock.isBlank()) {
            tag.m_128359_(WING_OBSTRUCTION_BLOCK_KEY, wingObstructionBlock);
        }
        tag.m_128405_(ACCESS_VERSION_KEY, accessVersion);
        tag.m_128379_(ACCESS_PLACEMENT_STARTED_KEY, accessPlacementStarted);
        tag.m_128359_(ACCESS_STATUS_KEY, accessStatus);
        tag.m_128405_(ACCESS_STEPS_KEY, accessSteps);
        if (accessObstructionPos != null) {
            tag.m_128356_(ACCESS_OBSTRUCTION_POS_KEY, accessObstructionPos.m_121878_());
        }
        if (!accessObstructionBlock.isBlank()) {
            tag.m_128359_(ACCESS_OBSTRUCTION_BLOCK_KEY, accessObstructionBlock);
        }
        if (thargusEntityId != null) {
            tag.m_128362_(THARGUS_ENTITY_KEY, thargusEntityId);
        }
        if (chandraEntityId != null) {
            tag.m_128362_(CHANDRA_ENTITY_KEY, chandraEntityId);
        }
        if (dordrictEntityId != null) {
            tag.m_128362_(DORDRICT_ENTITY_KEY, dordrictEntityId);
        }
        if (renwaldEntityId != null) {
            tag.m_128362_(RENWALD_ENTITY_KEY, renwaldEntityId);
        }
        if (renwaldOwnerId != null) {
            tag.m_128362_(RENWALD_OWNER_KEY, renwaldOwnerId);
        }
        if (renwaldDimensionId != null) {
            tag.m_128359_(RENWALD_DIMENSION_KEY, renwaldDimensionId.toString());
        }

        ListTag discovered = new ListTag();
        discoveredPlayers.stream()
                .sorted() // Keep the saved order deterministic.
                .map(NbtUtils::m_129226_)
                .forEach(discovered::add);
        tag.m_128365_(DISCOVERED_PLAYERS_KEY, discovered);
        return tag;
    }

    public Optional<BlockPos> origin() {
        return Optional.ofNullable(origin);
    }

    public boolean placed() {
        return placed;
    }

    public long nextRetryGameTime() {
        return nextRetryGameTime;
    }

    public int placementAttempts() {
        return placementAttempts;
    }

    public int layoutVersion() {
        return layoutVersion;
    }

    /**
     * An unplaced record is never current, even if layoutVersion still holds a high value.
     */
    public boolean currentLayout() {
        return placed && layoutVersion >= LodgePlacementProfile.CURRENT_LAYOUT_VERSION;
    }

    public boolean wingPlacementStarted() {
        return wingPlacementStarted;
    }

    public String wingStatus() {
        return wingStatus;
    }

    public Optional<BlockPos> wingObstructionPos() {
        return Optional.ofNullable(wingObstructionPos);
    }

    public String wingObstructionBlock() {
        return wingObstructionBlock;
    }

    /**
     * Same rule as currentLayout: only a placed Lodge at or above CURRENT_ACCESS_VERSION counts as
     * current.
     */
    public boolean currentAccess() {
        return placed && accessVersion >= LodgePlacementProfile.CURRENT_ACCESS_VERSION;
    }

    public boolean accessPlacementStarted() {
        return accessPlacementStarted;
    }

    public String accessStatus() {
        return accessStatus;
    }

    public int accessSteps() {
        return accessSteps;
    }

    public Optional<BlockPos> accessObstructionPos() {
        return Optional.ofNullable(accessObstructionPos);
    }

    public String accessObstructionBlock() {
        return accessObstructionBlock;
    }

    /**
     * A retry is due only while the Lodge is unplaced. For example, after scheduleRetry(1200),
     * retryDue(1199) is false and retryDue(1200) is true.
     */
    public boolean retryDue(long gameTime) {
        return !placed && gameTime >= nextRetryGameTime;
    }

    /**
     * The attempt count only grows; no method here resets it, and reserveOrigin keeps it.
     */
    public void beginAttempt() {
        placementAttempts++;
        m_77762_();
    }

    /**
     * Stores an immutable copy and resets placement, layout version, the wing journal and status,
     * and all access state, but keeps the attempt count and nextRetryGameTime. Discoveries survive
     * only when the same position is reserved again.
     */
    public void reserveOrigin(BlockPos reservedOrigin) {
        BlockPos immutable = reservedOrigin.m_7949_();
        // A different origin invalidates earlier discoveries.
        if (!immutable.equals(origin)) {
            discoveredPlayers.clear();
        }
        origin = immutable;
        placed = false;
        layoutVersion = 0;
        wingPlacementStarted = false;
        clearWingFailure();
        clearAccess();
        m_77762_();
    }

    /**
     * Records the legacy layout version, so currentLayout stays false and a wing migration is
     * still needed. Wing and access state are left as they are.
     */
    public void markPlaced() {
        if (origin == null) {
            throw new IllegalStateException("A Lodge origin must be reserved before placement completes");
        }
        placed = true;
        layoutVersion = LodgePlacementProfile.LEGACY_LAYOUT_VERSION;
        nextRetryGameTime = 0L;
        m_77762_();
    }

    /**
     * Completes placement directly at the current layout. Access is reset to version 0, so
     * currentAccess stays false until markCurrentAccess runs.
     */
    public void markPlacedCurrentLayout() {
        if (origin == null) {
            throw new IllegalStateException("A Lodge origin must be reserved before placement completes");
        }
        placed = true;
        layoutVersion = LodgePlacementProfile.CURRENT_LAYOUT_VERSION;
        nextRetryGameTime = 0L;
        wingPlacementStarted = false;
        wingStatus = "complete";
        clearWingFailureDetails();
        clearAccess();
        m_77762_();
    }

    /**
     * Allowed only on a placed Lodge that is not yet at the current layout. The flag is saved so
     * load can keep the journal across a restart.
     */
    public void markWingPlacementStarted() {
        if (!placed || origin == null || currentLayout()) {
            throw new IllegalStateException("Only a placed legacy Lodge can begin its wing migration");
        }
        wingPlacementStarted = true;
        wingStatus = "placing";
        clearWingFailureDetails();
        m_77762_();
    }

    /**
     * Needs a placed Lodge with an origin; it does not require that a wing placement was started
     * first.
     */
    public void markCurrentLayout() {
        if (!placed || origin == null) {
            throw new IllegalStateException("A placed Lodge is required before layout migration completes");
        }
        layoutVersion = LodgePlacementProfile.CURRENT_LAYOUT_VERSION;
        wingPlacementStarted = false;
        wingStatus = "complete";
        clearWingFailureDetails();
        m_77762_();
    }

    /**
     * Ends the wing journal. A null or blank status becomes "failed", the obstruction position is
     * stored as an immutable copy, and a null block name becomes empty.
     */
    public void recordWingFailure(String status, BlockPos obstructionPos, String obstructionBlock) {
        wingPlacementStarted = false;
        wingStatus = status == null || status.isBlank() ? "failed" : status;
        wingObstructionPos = obstructionPos == null ? null : obstructionPos.m_7949_();
        wingObstructionBlock = obstructionBlock == null ? "" : obstructionBlock;
        m_77762_();
    }

    /**
     * Throws unless a wing placement is active. A null or blank status becomes "placement_failed",
     * and any earlier obstruction details are cleared.
     */
    public void recordStartedWingFailure(String status) {
        if (!wingPlacementStarted) {
            throw new IllegalStateException("Wing placement journal is not active");
        }
        wingStatus = status == null || status.isBlank() ? "placement_failed" : status;
        clearWingFailureDetails();
        m_77762_();
    }

    /**
     * Requires a placed Lodge whose access is not current and a step count from 0 to
     * FRONT_APPROACH_MAX_LENGTH inclusive; for example, steps of -1 throw.
     */
    public void markAccessPlacementStarted(int steps) {
        if (!placed || origin == null || currentAccess() || steps < 0
                || steps > LodgePlacementProfile.FRONT_APPROACH_MAX_LENGTH) {
            throw new IllegalStateException("Only a placed Lodge can begin a valid access repair");
        }
        accessPlacementStarted = true;
        accessStatus = "placing";
        accessSteps = steps;
        clearAccessFailureDetails();
        m_77762_();
    }

    /**
     * Sets the current access version and clears the journal and obstruction; accessSteps keeps
     * the value recorded when the repair started.
     */
    public void markCurrentAccess() {
        if (!placed || origin == null) {
            throw new IllegalStateException("A placed Lodge is required before access completes");
        }
        accessVersion = LodgePlacementProfile.CURRENT_ACCESS_VERSION;
        accessPlacementStarted = false;
        accessStatus = "complete";
        clearAccessFailureDetails();
        m_77762_();
    }

    /**
     * Ends the access journal and zeroes the step count. Blank status and null inputs are
     * normalized the same way as in recordWingFailure.
     */
    public void recordAccessFailure(String status, BlockPos obstructionPos, String obstructionBlock) {
        accessPlacementStarted = false;
        accessStatus = status == null || status.isBlank() ? "failed" : status;
        accessSteps = 0;
        accessObstructionPos = obstructionPos == null ? null : obstructionPos.m_7949_();
        accessObstructionBlock = obstructionBlock == null ? "" : obstructionBlock;
        m_77762_();
    }

    /**
     * Throws unless an access repair is active. It closes the journal but keeps accessSteps and
     * any obstruction details already stored.
     */
    public void recordStartedAccessFailure(String status) {
        if (!accessPlacementStarted) {
            throw new IllegalStateException("Access placement journal is not active");
        }
        accessPlacementStarted = false;
        accessStatus = status == null || status.isBlank()
                ? "placement_failed"
                : status;
        m_77762_();
    }

    /**
     * Marks the Lodge unplaced but keeps its origin. A negative time becomes 0, which makes
     * retryDue true at any later game time.
     */
    public void scheduleRetry(long gameTime) {
        placed = false;
        nextRetryGameTime = Math.max(0L, gameTime);
        m_77762_();
    }

    /**
     * The order matters: reserveOrigin clears placed and sets the origin that markPlaced then
     * requires. The result is a placed Lodge at the legacy layout with access reset.
     */
    public void adoptPlacedOrigin(BlockPos adoptedOrigin) {
        reserveOrigin(adoptedOrigin);
        markPlaced();
    }

    private void clearWingFailure() {
        wingStatus = "not_started";
        clearWingFailureDetails();
    }

    private void clearWingFailureDetails() {
        wingObstructionPos = null;
        wingObstructionBlock = "";
    }

    /**
     * Setting accessVersion to 0 makes currentAccess false, so a later access repair is allowed.
     */
    private void clearAccess() {
        accessVersion = 0;
        accessPlacementStarted = false;
        accessStatus = "not_started";
        accessSteps = 0;
        clearAccessFailureDetails();
    }

    private void clearAccessFailureDetails() {
        accessObstructionPos = null;
        accessObstructionBlock = "";
    }

    /**
     * Returns true only when the player was not already recorded, and marks the data dirty only in
     * that case.
     */
    public boolean markDiscovered(UUID playerId) {
        boolean added = discoveredPlayers.add(playerId);
        if (added) {
            m_77762_();
        }
        return added;
    }

    public boolean hasDiscovered(UUID playerId) {
        return discoveredPlayers.contains(playerId);
    }

    public Optional<UUID> thargusEntityId() {
        return Optional.ofNullable(thargusEntityId);
    }

    public void bindThargus(UUID entityId) {
        thargusEntityId = bindRoleIdentity(thargusEntityId, entityId);
    }

    public Optional<UUID> chandraEntityId() {
        return Optional.ofNullable(chandraEntityId);
    }

    public void bindChandra(UUID entityId) {
        chandraEntityId = bindRoleIdentity(chandraEntityId, entityId);
    }

    public Optional<UUID> dordrictEntityId() {
        return Optional.ofNullable(dordrictEntityId);
    }

    public void bindDordrict(UUID entityId) {
        dordrictEntityId = bindRoleIdentity(dordrictEntityId, entityId);
    }

    /**
     * Shared by the fixed-role binders: it rejects a null id, marks the data dirty only when the
     * id changes, and returns the new id for the caller to assign.
     */
    private UUID bindRoleIdentity(UUID currentId, UUID entityId) {
        Objects.requireNonNull(entityId, "entityId");
        if (!entityId.equals(currentId)) {
            m_77762_();
        }
        return entityId;
    }

    public Optional<UUID> renwaldEntityId() {
        return Optional.ofNullable(renwaldEntityId);
    }

    public Optional<UUID> renwaldOwnerId() {
        return Optional.ofNullable(renwaldOwnerId);
    }

    public Optional<ResourceLocation> renwaldDimensionId() {
        return Optional.ofNullable(renwaldDimensionId);
    }

    public boolean hasRenwaldLease() {
        return renwaldOwnerId != null;
    }

    public boolean isRenwaldOwner(UUID playerId) {
        return renwaldOwnerId != null && renwaldOwnerId.equals(playerId);
    }

    /**
     * Both values are required. The data is marked dirty only when the entity or the dimension
     * differs from what is stored.
     */
    public void bindRenwald(UUID entityId, ResourceLocation dimensionId) {
        Objects.requireNonNull(entityId, "entityId");
        Objects.requireNonNull(dimensionId, "dimensionId");
        if (!entityId.equals(renwaldEntityId) || !dimensionId.equals(renwaldDimensionId)) {
            renwaldEntityId = entityId;
            renwaldDimensionId = dimensionId;
            m_77762_();
        }
    }

    /**
     * Always rebinds the entity and dimension first, even when the claim is refused. For example,
     * if A owns the lease and B claims it, the result is OWNED_BY_OTHER, but the new entity
     * binding is still stored.
     */
    public RenwaldClaimStatus claimRenwald(UUID playerId, UUID entityId, ResourceLocation dimensionId) {
        Objects.requireNonNull(playerId, "playerId");
        bindRenwald(entityId, dimensionId);
        if (renwaldOwnerId != null) {
            return renwaldOwnerId.equals(playerId) ? RenwaldClaimStatus.ALREADY_OWNED : RenwaldClaimStatus.OWNED_BY_OTHER;
        }
        renwaldOwnerId = playerId;
        m_77762_();
        return RenwaldClaimStatus.CLAIMED;
    }

    /**
     * Conditional release: it clears the lease only when expectedOwnerId matches the current
     * owner; otherwise it returns false and changes nothing.
     */
    public boolean releaseRenwald(UUID expectedOwnerId) {
        Objects.requireNonNull(expectedOwnerId, "expectedOwnerId");
        if (!expectedOwnerId.equals(renwaldOwnerId)) {
            return false;
        }
        renwaldOwnerId = null;
        m_77762_();
        return true;
    }

    /**
     * Unconditional release that returns the former owner, or empty with no save when there was no
     * lease.
     */
    public Optional<UUID> releaseRenwald() {
        UUID released = renwaldOwnerId;
        if (released != null) {
            renwaldOwnerId = null;
            m_77762_();
        }
        return Optional.ofNullable(released);
    }

    public enum RenwaldClaimStatus {
        CLAIMED,
        ALREADY_OWNED,
        OWNED_BY_OTHER
    }
}
