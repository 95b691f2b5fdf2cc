/*
 * Manages one shared lodge structure in the overworld for players of three classes, keeping its
 * progress in LodgeWorldData. discoverOrQueue and runScheduledRetry call attemptPlacement, which
 * finds and reserves a site, places the structure and marks it placed; a failed search or
 * placement schedules another try 1200 game ticks later. After placement, ensureCurrentLayout
 * upgrades an older layout by adding a wing, and ensureFrontAccess then builds a front approach.
 * Each of these two steps stores a started flag, so an interrupted build resumes rather than
 * starting over. revealTo tells each eligible player where the lodge is, and relink and adopt
 * reattach an existing origin.
 */
package com.alrinia.marshalscharge.content.structure;

import static com.alrinia.marshalscharge.MarshalsCharge.LOGGER;

import com.alrinia.marshalscharge.content.structure.LodgePlacementService.PlacementResult;
import com.alrinia.marshalscharge.content.structure.LodgePlacementService.PlacementStatus;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class LodgeWorldService {
    /**
     * The three class ids that isLodgeClass accepts; a player with any other class, or with no
     * class data, is not eligible.
     */
    public static final ResourceLocation MARSHAL_CLASS_ID = ResourceLocation.fromNamespaceAndPath(
        "marshals_charge",
        "marshal"
    );
    public static final ResourceLocation ROGUE_CLASS_ID = ResourceLocation.fromNamespaceAndPath(
        "marshals_charge",
        "rogue"
    );
    public static final ResourceLocation DRUID_CLASS_ID = ResourceLocation.fromNamespaceAndPath(
        "marshals_charge",
        "druid"
    );
    /**
     * Added to the current overworld game time to set the next retry. At the usual 20 ticks per
     * second, 1200 ticks is one minute.
     */
    public static final long RETRY_INTERVAL_TICKS = 1200L;

    /**
     * Every member is static, and the private constructor blocks instances.
     */
    private LodgeWorldService() {}

    /**
     * Returns NOT_ELIGIBLE without touching saved data when there is no server or the player's
     * class is not a lodge class. Otherwise it makes sure the lodge exists, is upgraded and is
     * reachable, and then reveals it to this player.
     */
    public static DiscoveryResult discoverOrQueue(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null || !isLodgeEligible(player)) {
            return new DiscoveryResult(DiscoveryStatus.NOT_ELIGIBLE, null);
        }

        LodgeWorldData data = LodgeWorldData.get(server);
        if (!data.placed()) {
            // This call is not forced, so it only returns WAITING until the scheduled retry time
            // is reached.
            PlacementAttempt placement = attemptPlacement(server, false);
            // The second placed() check is needed because attemptPlacement can report
            // ACCESS_BLOCKED after it has already placed the lodge. Only a lodge that is still
            // unplaced is reported as queued.
            if (!placement.successful() && !data.placed()) {
                player.m_213846_(Component.m_237115_(
                    "message.marshals_charge.lodge_search_pending"
                ).m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
                // The origin can be non-null here when a site was reserved but placing the
                // structure failed.
                return new DiscoveryResult(DiscoveryStatus.QUEUED, data.origin().orElse(null));
            }
        }

        // Migration runs first because ensureFrontAccess refuses to work on a layout that is not
        // current. A blocked migration therefore skips the approach entirely.
        LayoutMigrationResult migration = ensureCurrentLayout(server, data);
        if (!migration.successful()) {
            notifyMigrationBlocked(player, migration);
        } else {
            AccessResult access = ensureFrontAccess(server, data);
            if (!access.successful()) {
                notifyAccessBlocked(player, access);
            }
        }
        // NPCs are checked whatever the migration and access results were, using whichever layout
        // the data now records.
        data.origin().ifPresent(origin -> {
            loadLodgeChunks(server.m_129783_(), origin);
            LodgeNpcMarkerService.ensureNpcs(server.m_129783_(), origin, data.currentLayout());
        });
        return revealTo(player, data);
    }

    /**
     * force only skips the retry timer. When the lodge is already placed, force has no effect and
     * the call just re-runs migration, NPC and access upkeep.
     */
    public static PlacementAttempt attemptPlacement(MinecraftServer server, boolean force) {
        ServerLevel overworld = server.m_129783_();
        LodgeWorldData data = LodgeWorldData.get(server);

        if (data.placed()) {
            BlockPos origin = data.origin().orElseThrow();
            LayoutMigrationResult migration = ensureCurrentLayout(server, data);
            // Runs after ensureCurrentLayout, so data.currentLayout() already reflects any upgrade
            // made by that call.
            LodgeNpcMarkerService.ensureNpcs(
                overworld,
                origin,
                data.currentLayout()
            );
            if (!migration.successful()) {
                return new PlacementAttempt(
                    AttemptStatus.MIGRATION_BLOCKED,
                    origin,
                    migration.status()
                );
            }
            AccessResult access = ensureFrontAccess(server, data);
            if (!access.successful()) {
                return new PlacementAttempt(
                    AttemptStatus.ACCESS_BLOCKED,
                    origin,
                    access.status()
                );
            }
            return new PlacementAttempt(
                AttemptStatus.ALREADY_PLACED,
                origin,
                PlacementStatus.PLACED
            );
        }

        long gameTime = overworld.m_46467_();
        // A WAITING result carries a null placementStatus.
        if (!force && !data.retryDue(gameTime)) {
            return new PlacementAttempt(
                AttemptStatus.WAITING,
                data.origin().orElse(null),
                null
            );
        }

        // beginAttempt is recorded before the search, so the placementAttempts() value passed to
        // findSite and written to the logs reflects the state after it.
        data.beginAttempt();
        BlockPos origin = data.origin().orElse(null);
        // An origin reserved by an earlier attempt whose placement failed skips the search, and
        // this attempt places at the same spot again.
        if (origin == null) {
            LodgePlacementService.SiteSearchResult search = LodgePlacementService.findSite(
                overworld,
                data.placementAttempts()
            );
            if (!search.successful()) {
                // A failed search leaves no origin, so the next retry searches again.
                data.scheduleRetry(gameTime + RETRY_INTERVAL_TICKS);
                LOGGER.warn(
                    "Lodge site search attempt {} did not complete: {}",
                    data.placementAttempts(),
                    search.status()
                );
                return new PlacementAttempt(
                    AttemptStatus.RETRY_SCHEDULED,
                    null,
                    search.status()
                );
            }
            origin = search.origin();
            // The origin is reserved before placement, so a failure in placeReserved keeps the
            // site for the next retry.
            data.reserveOrigin(origin);
            overworld.m_8895_().m_78151_();
        }

        PlacementResult placement = LodgePlacementService.placeReserved(overworld, origin);
        if (!placement.successful()) {
            // The reserved origin stays, so the next due retry goes straight to placeReserved.
            data.scheduleRetry(gameTime + RETRY_INTERVAL_TICKS);
            LOGGER.warn(
                "Lodge placement attempt {} at {} did not complete: {}",
                data.placementAttempts(),
                origin,
                placement.status()
            );
            return new PlacementAttempt(AttemptStatus.RETRY_SCHEDULED, origin, placement.status());
        }

        // A fresh placement is recorded as the current layout, so it never needs the wing
        // migration.
        data.markPlacedCurrentLayout();
        AccessResult access = ensureFrontAccess(server, data);
        if (!access.successful()) {
            LOGGER.warn(
                "Placed the shared Marshal Lodge at {}, but its front approach is pending: {}",
                origin,
                access.status()
            );
            // The lodge now exists, so eligible players are told even though the approach is
            // unfinished. ACCESS_BLOCKED makes PlacementAttempt.successful() return false.
            revealToAllEligible(server, data);
            return new PlacementAttempt(AttemptStatus.ACCESS_BLOCKED, origin, access.status());
        }
        LOGGER.info(
            "Placed the shared Marshal Lodge at {} after {} attempt(s)",
            origin,
            data.placementAttempts()
        );
        revealToAllEligible(server, data);
        return new PlacementAttempt(AttemptStatus.PLACED, origin, PlacementStatus.PLACED);
    }

    /**
     * Returns false with a null origin when none is stored. With an origin that is reserved but
     * not placed, ensureCurrentLayout reports PLACEMENT_FAILED and the result is false.
     */
    public static RelinkResult relink(MinecraftServer server) {
        LodgeWorldData data = LodgeWorldData.get(server);
        BlockPos origin = data.origin().orElse(null);
        if (origin == null) {
            return new RelinkResult(false, null);
        }
        ServerLevel overworld = server.m_129783_();
        loadLodgeChunks(overworld, origin);
        LayoutMigrationResult migration = ensureCurrentLayout(server, data);
        // When migration fails, ensureFrontAccess would refuse anyway. A failed AccessResult is
        // built from the migration's status and obstruction, with 0 steps.
        AccessResult access = migration.successful()
            ? ensureFrontAccess(server, data)
            : new AccessResult(
                false,
                origin,
                migration.status(),
                migration.obstructionPos(),
                migration.obstructionBlock(),
                0
            );
        // NPC markers are still resolved even when migration or access failed.
        LodgeNpcMarkerService.Resolution resolution = LodgeNpcMarkerService.ensureNpcs(
            overworld,
            origin,
            data.currentLayout()
        );
        return new RelinkResult(
            migration.successful() && access.successful() && resolution.allResolved(),
            origin
        );
    }

    /**
     * Stores the given origin through adoptPlacedOrigin, reruns relink, and reveals to all
     * eligible online players whatever relink returned.
     */
    public static RelinkResult adopt(MinecraftServer server, BlockPos origin) {
        LodgeWorldData data = LodgeWorldData.get(server);
        data.adoptPlacedOrigin(origin);
        RelinkResult result = relink(server);
        revealToAllEligible(server, data);
        return result;
    }

    /**
     * Does nothing while no eligible player is online, so retries only run when someone can use
     * the lodge. After that it makes a non-forced attempt once the retry time is due.
     */
    public static void runScheduledRetry(MinecraftServer server) {
        if (server.m_6846_()
            .m_11314_()
            .stream()
            .noneMatch(LodgeWorldService::isLodgeEligible)) {
            return;
        }
        LodgeWorldData data = LodgeWorldData.get(server);
        if (data.retryDue(server.m_129783_().m_46467_())) {
            attemptPlacement(server, false);
        }
    }

    /**
     * False when the player has no RPG data capability.
     */
    public static boolean isMarshal(ServerPlayer player) {
        return player
            .getCapability(ModCapabilities.PLAYER_RPG_DATA)
            .map(data -> MARSHAL_CLASS_ID.equals(data.classId()))
            .orElse(false);
    }

    public static boolean isLodgeEligible(ServerPlayer player) {
        return player
            .getCapability(ModCapabilities.PLAYER_RPG_DATA)
            .map(data -> isLodgeClass(data.classId()))
            .orElse(false);
    }

    /**
     * A null classId gives false, because equals is called on the constants.
     */
    public static boolean isLodgeClass(ResourceLocation classId) {
        return MARSHAL_CLASS_ID.equals(classId)
            || ROGUE_CLASS_ID.equals(classId)
            || DRUID_CLASS_ID.equals(classId);
    }

    /**
     * Reports QUEUED until the lodge is both placed and has an origin. markDiscovered, keyed by
     * the player's id, returns false for a repeat, so a player is sent the gold discovery message
     * with the origin's three coordinates only when it returns true.
     */
    private static DiscoveryResult revealTo(ServerPlayer player, LodgeWorldData data) {
        BlockPos origin = data.origin().orElse(null);
        if (!data.placed() || origin == null) {
            return new DiscoveryResult(DiscoveryStatus.QUEUED, origin);
        }

        if (!data.markDiscovered(player.m_20148_())) {
            return new DiscoveryResult(DiscoveryStatus.ALREADY_DISCOVERED, origin);
        }
        player.m_213846_(Component.m_237110_(
            "message.marshals_charge.lodge_discovered",
            origin.m_123341_(),
            origin.m_123342_(),
            origin.m_123343_()
        ).m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        return new DiscoveryResult(DiscoveryStatus.DISCOVERED, origin);
    }

    /**
     * Used after placement and adoption, so online players who arrived before the lodge existed
     * also learn of it.
     */
    private static void revealToAllEligible(MinecraftServer server, LodgeWorldData data) {
        server
            .m_6846_()
            .m_11314_()
            .stream()
            .filter(LodgeWorldService::isLodgeEligible)
            .forEach(player -> revealTo(player, data));
    }

    /**
     * Upgrades the lodge to the current layout in two phases: a preflight check of the wing area,
     * then wing placement. The started flag means that once the preflight passes, later calls go
     * straight to placement.
     */
    public static LayoutMigrationResult ensureCurrentLayout(MinecraftServer server, LodgeWorldData data) {
        BlockPos origin = data.origin().orElse(null);
        if (!data.placed() || origin == null) {
            return new LayoutMigrationResult(false, null, PlacementStatus.PLACEMENT_FAILED, null, "");
        }

        ServerLevel overworld = server.m_129783_();
        loadLodgeChunks(overworld, origin);
        // When the layout is already current, success depends only on every NPC marker resolving.
        if (data.currentLayout()) {
            LodgeNpcMarkerService.Resolution resolution = LodgeNpcMarkerService.ensureNpcs(
                overworld,
                origin,
                true
            );
            return new LayoutMigrationResult(
                resolution.allResolved(),
                origin,
                resolution.allResolved() ? PlacementStatus.PLACED : PlacementStatus.NPC_MARKERS_MISSING,
                null,
                ""
            );
        }

        if (!data.wingPlacementStarted()) {
            LodgePlacementService.WingPreflightResult preflight =
                LodgePlacementService.preflightLegacyWing(overworld, origin);
            if (!preflight.clear()) {
                // The status name is stored in lower case, for example WING_OBSTRUCTED becomes
                // "wing_obstructed", along with the obstructing position and block.
                data.recordWingFailure(
                    preflight.status().name().toLowerCase(),
                    preflight.obstructionPos(),
                    preflight.obstructionBlock()
                );
                LOGGER.warn(
                    "Lodge wing migration at {} blocked: {} at {} ({})",
                    origin,
                    preflight.status(),
                    preflight.obstructionPos(),
                    preflight.obstructionBlock()
                );
                return new LayoutMigrationResult(
                    false,
                    origin,
                    preflight.status(),
                    preflight.obstructionPos(),
                    preflight.obstructionBlock()
                );
            }
            // The flag is set before placeLegacyWing runs, so a failure below leaves it set and
            // the next call skips the preflight.
            data.markWingPlacementStarted();
            overworld.m_8895_().m_78151_();
        }

        PlacementResult placement = LodgePlacementService.placeLegacyWing(overworld, origin);
        if (!placement.successful()) {
            data.recordStartedWingFailure(placement.status().name().toLowerCase());
            LOGGER.error(
                "Preflighted Lodge wing placement at {} did not complete: {}",
                origin,
                placement.status()
            );
            return new LayoutMigrationResult(false, origin, placement.status(), null, "");
        }
        LodgeNpcMarkerService.Resolution resolution = LodgeNpcMarkerService.ensureNpcs(
            overworld,
            origin,
            true
        );
        // Missing markers keep the layout from being marked current, so the next call runs
        // placeLegacyWing again.
        if (!resolution.allResolved()) {
            data.recordStartedWingFailure("npc_markers_missing");
            return new LayoutMigrationResult(
                false,
                origin,
                PlacementStatus.NPC_MARKERS_MISSING,
                null,
                ""
            );
        }
        data.markCurrentLayout();
        LOGGER.info("Upgraded the shared Lodge at {} to layout version {}", origin,
                LodgePlacementProfile.CURRENT_LAYOUT_VERSION);
        return new LayoutMigrationResult(true, origin, PlacementStatus.PLACED, null, "");
    }

    /**
     * Requires a placed lodge with an origin and a current layout; otherwise it returns
     * PLACEMENT_FAILED with 0 steps. Once access is recorded as current, later calls return the
     * stored step count without touching the world.
     */
    public static AccessResult ensureFrontAccess(MinecraftServer server, LodgeWorldData data) {
        BlockPos origin = data.origin().orElse(null);
        if (!data.placed() || origin == null || !data.currentLayout()) {
            return new AccessResult(false, origin, PlacementStatus.PLACEMENT_FAILED, null, "", 0);
        }
        if (data.currentAccess()) {
            return new AccessResult(
                true,
                origin,
                PlacementStatus.PLACED,
                null,
                "",
                data.accessSteps()
            );
        }

        ServerLevel overworld = server.m_129783_();
        loadLodgeChunks(overworld, origin);
        // The first preflight measures how many steps the approach needs. If it is blocked,
        // nothing is recorded as started.
        if (!data.accessPlacementStarted()) {
            LodgePlacementService.ApproachPreflightResult preflight =
                LodgePlacementService.preflightFrontApproach(overworld, origin);
            if (!preflight.clear()) {
                data.recordAccessFailure(
                    preflight.status().name().toLowerCase(),
                    preflight.obstructionPos(),
                    preflight.obstructionBlock()
                );
                LOGGER.warn(
                    "Lodge front approach at {} blocked: {} at {} ({})",
                    origin,
                    preflight.status(),
                    preflight.obstructionPos(),
                    preflight.obstructionBlock()
                );
                return new AccessResult(
                    false,
                    origin,
                    preflight.status(),
                    preflight.obstructionPos(),
                    preflight.obstructionBlock(),
                    preflight.steps()
                );
            }
            // Zero steps means the approach already works, so it is marked current without placing
            // anything.
            if (preflight.steps() == 0) {
                data.markCurrentAccess();
                return new AccessResult(true, origin, PlacementStatus.PLACED, null, "", 0);
            }
            // The step count is stored here, and every later call reuses it for both the preflight
            // and the placement.
            data.markAccessPlacementStarted(preflight.steps());
            overworld.m_8895_().m_78151_();
        }

        // This runs on every placement, including straight after the first preflight in the same
        // call. It uses the stored step count, so a resumed build checks the same approach it
        // started.
        LodgePlacementService.ApproachPreflightResult resumedPreflight =
            LodgePlacementService.preflightFrontApproach(
                overworld,
                origin,
                data.accessSteps()
            );
        // Unlike the first preflight, a failure here is recorded but not logged.
        if (!resumedPreflight.clear()) {
            data.recordAccessFailure(
                resumedPreflight.status().name().toLowerCase(),
                resumedPreflight.obstructionPos(),
                resumedPreflight.obstructionBlock()
            );
            return new AccessResult(
                false,
                origin,
                resumedPreflight.status(),
                resumedPreflight.obstructionPos(),
                resumedPreflight.obstructionBlock(),
                data.accessSteps()
            );
        }

        PlacementResult placement = LodgePlacementService.placeFrontApproach(
            overworld,
            origin,
            data.accessSteps()
        );
        if (!placement.successful()) {
            // This failure stores only a status, with no obstruction position or block.
            data.recordStartedAccessFailure(placement.status().name().toLowerCase());
            return new AccessResult(
                false,
                origin,
                placement.status(),
                null,
                "",
                data.accessSteps()
            );
        }

        // The step count is read before markCurrentAccess and is used for both the log and the
        // result.
        int completed = data.accessSteps();
        data.markCurrentAccess();
        LOGGER.info(
            "Completed the shared Lodge's {}-step front approach at {}",
            completed,
            origin
        );
        return new AccessResult(
            true,
            origin,
            PlacementStatus.PLACED,
            null,
            "",
            completed
        );
    }

    /**
     * Only WING_OBSTRUCTED produces a player message; other migration failures reach the player
     * silently. An unknown position is worded as "an unknown position", and a blank block name
     * ends the sentence with a period.
     */
    private static void notifyMigrationBlocked(
        ServerPlayer player,
        LayoutMigrationResult migration
    ) {
        if (migration.status() != PlacementStatus.WING_OBSTRUCTED) {
            return;
        }
        BlockPos position = migration.obstructionPos();
        player.m_213846_(Component.m_237113_(
            "The Lodge's new wing is blocked at "
                + (position == null ? "an unknown position" : position.m_123344_())
                + (migration.obstructionBlock().isBlank()
                    ? "."
                    : " by " + migration.obstructionBlock() + ".")
                + " Clear it, then run /marshalscharge lodge retry."
        ).m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Only the obstructed and unreachable-terrain approach statuses are shown to the player; other
     * access failures produce no message.
     */
    private static void notifyAccessBlocked(ServerPlayer player, AccessResult access) {
        if (
            access.status() != PlacementStatus.APPROACH_OBSTRUCTED
                && access.status() != PlacementStatus.APPROACH_TERRAIN_UNREACHABLE
        ) {
            return;
        }
        BlockPos position = access.obstructionPos();
        player.m_213846_(Component.m_237113_(
            "The Lodge's front approach could not be repaired at "
                + (position == null ? "an unknown position" : position.m_123344_())
                + (access.obstructionBlock().isBlank()
                    ? "."
                    : " because of " + access.obstructionBlock() + ".")
                + " Nothing was changed; run /marshalscharge lodge retry after checking it."
        ).m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Covers the wide template's footprint plus a 16-block margin on x and z, which is one chunk.
     * For example, a template x of 100 and a width of 40 give blocks 84 to 155, which is chunks 5
     * to 9.
     */
    private static void loadLodgeChunks(ServerLevel level, BlockPos origin) {
        var dimensions = LodgePlacementProfile.WIDE_DIMENSIONS;
        BlockPos minimum = LodgePlacementProfile.wideTemplateOrigin(origin).m_7918_(-16, 0, -16);
        BlockPos maximum = LodgePlacementProfile.wideTemplateOrigin(origin).m_7918_(
            dimensions.width() - 1 + 16,
            dimensions.height() - 1,
            dimensions.depth() - 1 + 16
        );
        // >> 4 floors the block coordinate to a chunk coordinate, including for negatives: -20 >>
        // 4 is -2, not -1.
        int minimumChunkX = minimum.m_123341_() >> 4;
        int maximumChunkX = maximum.m_123341_() >> 4;
        int minimumChunkZ = minimum.m_123343_() >> 4;
        int maximumChunkZ = maximum.m_123343_() >> 4;
        for (int chunkX = minimumChunkX; chunkX <= maximumChunkX; chunkX++) {
            for (int chunkZ = minimumChunkZ; chunkZ <= maximumChunkZ; chunkZ++) {
                // Calls this for every chunk coordinate pair in the box, inclusive at both ends.
                level.m_6325_(chunkX, chunkZ);
            }
        }
    }

    /**
     * Outcome of discoverOrQueue for a single player.
     */
    public enum DiscoveryStatus {
        NOT_ELIGIBLE,
        QUEUED,
        DISCOVERED,
        ALREADY_DISCOVERED
    }

    /**
     * Outcome of attemptPlacement. MIGRATION_BLOCKED and ACCESS_BLOCKED can occur when the lodge
     * is already placed.
     */
    public enum AttemptStatus {
        PLACED,
        ALREADY_PLACED,
        WAITING,
        RETRY_SCHEDULED,
        MIGRATION_BLOCKED,
        ACCESS_BLOCKED
    }

    public record DiscoveryResult(DiscoveryStatus status, BlockPos origin) {}

    /**
     * placementStatus is null for WAITING, and it holds PlacementStatus.PLACED for both placed
     * results.
     */
    public record PlacementAttempt(
        AttemptStatus status,
        BlockPos origin,
        PlacementStatus placementStatus
    ) {
        /**
         * The blocked results count as unsuccessful even though the lodge exists.
         */
        public boolean successful() {
            return status == AttemptStatus.PLACED || status == AttemptStatus.ALREADY_PLACED;
        }
    }

    public record RelinkResult(boolean successful, BlockPos origin) {}

    /**
     * obstructionPos is null and obstructionBlock is empty unless a wing preflight failed.
     */
    public record LayoutMigrationResult(
        boolean successful,
        BlockPos origin,
        PlacementStatus status,
        BlockPos obstructionPos,
        String obstructionBlock
    ) {}

    /**
     * steps is the number of approach steps measured or stored; it is 0 when the layout or
     * placement precondition failed.
     */
    public record AccessResult(
        boolean successful,
        BlockPos origin,
        PlacementStatus status,
        BlockPos obstructionPos,
        String obstructionBlock,
        int steps
    ) {}
}
