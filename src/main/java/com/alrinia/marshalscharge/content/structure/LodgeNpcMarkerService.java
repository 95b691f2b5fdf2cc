/*
 * Keeps four Lodge NPC roles tied to marker blocks in the world and to UUIDs recorded in
 * LodgeWorldData. Marker resolution and ensureNpcs compute each role's home as the Lodge origin
 * plus a profile offset. They then find, adopt or create the role entity through the per-role
 * ensure methods, bind its UUID into the world data and, once the role resolves, overwrite the
 * marker block. Two tick entry points count how many calls in a row a bound role stays unfound
 * while its home chunk is loaded; past a grace count they adopt a loaded copy or create a
 * replacement. Join-time checks let callers turn away stale copies of Renwald and of the fixed
 * roles, and GameTest servers take separate search paths limited to a bounding box.
 */
package com.alrinia.marshalscharge.content.structure;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

public final class LodgeNpcMarkerService {
    /**
     * Yaw that prepare gives every role, used for the entity's rotation and again through m_5616_.
     */
    private static final float LODGE_FACING = 180.0F;
    /**
     * Blocks added on each side of the wide template box when searching for role entities.
     */
    private static final double ROLE_SEARCH_MARGIN = 16.0;
    /**
     * Number of consecutive integrity calls a bound fixed role may stay unfound in a loaded home
     * chunk before recovery runs; the counter rises by one per call, so recovery happens on the
     * tenth call.
     */
    private static final int FIXED_ROLE_RECOVERY_GRACE_SECONDS = 10;
    private static final int RENWALD_RECOVERY_GRACE_SECONDS = 10;
    /**
     * Per-server, per-role-class counts of consecutive missing calls, shared by all static
     * methods; because WeakHashMap keys are weak, an entry does not keep its server reachable.
     * resetFixedRoleMissing drops a server's inner map once it is empty.
     */
    private static final Map<MinecraftServer, Map<Class<?>, Integer>> FIXED_ROLE_MISSING_SECONDS =
            new WeakHashMap<>();
    /**
     * Renwald's own missing count, kept apart because Renwald is found by UUID in any level rather
     * than by home position.
     */
    private static final Map<MinecraftServer, Integer> RENWALD_MISSING_SECONDS = new WeakHashMap<>();

    private LodgeNpcMarkerService() {
    }

    /** Realizes or refreshes every Lodge marker currently built into the deployed structure. */
    public static Resolution resolveMarkers(ServerLevel level, BlockPos lodgeOrigin) {
        // Both groups are resolved in turn and their per-role flags merged; unlike either half
        // alone, the merged result requires both groups.
        Resolution legacy = resolveLegacyMarkers(level, lodgeOrigin);
        Resolution wings = resolveWingMarkers(level, lodgeOrigin);
        return new Resolution(
                legacy.thargusResolved(), legacy.chandraResolved(),
                wings.dordrictResolved(), wings.renwaldResolved(),
                true, true);
    }

    /** Realizes only the Thargus and Chandra markers. */
    public static Resolution resolveLegacyMarkers(ServerLevel level, BlockPos lodgeOrigin) {
        // Each home is an absolute position: the origin plus that marker's profile offset.
        LodgePlacementProfile profile = LodgePlacementProfile.LEGACY;
        AABB bounds = roleSearchBounds(lodgeOrigin);
        BlockPos thargusHome = markerPosition(lodgeOrigin, profile.thargusMarker().offset());
        BlockPos chandraHome = markerPosition(lodgeOrigin, profile.chandraMarker().offset());

        // Markers are handled independently, so a failed Thargus does not stop Chandra from being
        // resolved.
        boolean thargus = resolveMarker(
                level, thargusHome, Blocks.f_50375_,
                () -> ensureThargus(level, thargusHome, bounds),
                () -> hasThargus(level, thargusHome, bounds));
        boolean chandra = resolveMarker(
                level, chandraHome, Blocks.f_50330_,
                () -> ensureChandra(level, chandraHome, bounds),
                () -> hasChandra(level, chandraHome, bounds));
        // Only the legacy group is required, so allResolved ignores the false wing flags.
        return new Resolution(thargus, chandra, false, false, true, false);
    }

    /** Realizes only the Dordrict and Renwald wing markers. */
    public static Resolution resolveWingMarkers(ServerLevel level, BlockPos lodgeOrigin) {
        AABB bounds = roleSearchBounds(lodgeOrigin);
        BlockPos dordrictHome = markerPosition(lodgeOrigin, LodgePlacementProfile.DORDRICT_MARKER.offset());
        BlockPos renwaldHome = markerPosition(lodgeOrigin, LodgePlacementProfile.RENWALD_MARKER.offset());

        boolean dordrict = resolveMarker(
                level, dordrictHome, Blocks.f_50134_,
                () -> ensureDordrict(level, dordrictHome, bounds),
                () -> hasDordrict(level, dordrictHome, bounds));
        boolean renwald = resolveMarker(
                level, renwaldHome, Blocks.f_50268_,
                () -> ensureRenwald(level, renwaldHome, bounds),
                () -> hasRenwald(level, renwaldHome, bounds));
        // Only the wing group is required here, so the false legacy flags do not affect
        // allResolved.
        return new Resolution(false, false, dordrict, renwald, false, true);
    }

    /** Restores only the legacy Lodge roles. */
    public static Resolution ensureNpcs(ServerLevel level, BlockPos lodgeOrigin) {
        // Wing roles are excluded, so Dordrict and Renwald are neither created nor required.
        return ensureNpcs(level, lodgeOrigin, false);
    }

    /** Restores the canonical NPC roles and consumes each successfully realized marker. */
    public static Resolution ensureNpcs(ServerLevel level, BlockPos lodgeOrigin, boolean includeWingRoles) {
        LodgePlacementProfile profile = LodgePlacementProfile.LEGACY;
        AABB bounds = roleSearchBounds(lodgeOrigin);
        BlockPos thargusHome = markerPosition(lodgeOrigin, profile.thargusMarker().offset());
        BlockPos chandraHome = markerPosition(lodgeOrigin, profile.chandraMarker().offset());

        // Unlike resolveMarker, the roles are ensured whether or not a marker is present. A marker
        // is cleared only afterwards, and only for a role that resolved.
        boolean thargus = ensureThargus(level, thargusHome, bounds);
        boolean chandra = ensureChandra(level, chandraHome, bounds);
        if (thargus) {
            consumeIfPresent(level, thargusHome, Blocks.f_50375_);
        }
        if (chandra) {
            consumeIfPresent(level, chandraHome, Blocks.f_50330_);
        }
        if (!includeWingRoles) {
            return new Resolution(thargus, chandra, false, false, true, false);
        }

        BlockPos dordrictHome = markerPosition(lodgeOrigin, LodgePlacementProfile.DORDRICT_MARKER.offset());
        BlockPos renwaldHome = markerPosition(lodgeOrigin, LodgePlacementProfile.RENWALD_MARKER.offset());
        boolean dordrict = ensureDordrict(level, dordrictHome, bounds);
        boolean renwald = ensureRenwald(level, renwaldHome, bounds);
        if (dordrict) {
            consumeIfPresent(level, dordrictHome, Blocks.f_50134_);
        }
        if (renwald) {
            consumeIfPresent(level, renwaldHome, Blocks.f_50268_);
        }
        return new Resolution(thargus, chandra, dordrict, renwald, true, true);
    }

    /**
     * Finds, adopts or creates the Thargus for home, records its UUID and returns whether a
     * Thargus counts as present. Outside GameTests a recorded UUID decides alone: a loaded match
     * is reconfigured and its home-matching copies get m_146870_. An unloaded match is still
     * reported present, so no second copy is made while the bound one sits in an unloaded chunk.
     */
    private static boolean ensureThargus(ServerLevel level, BlockPos home, AABB bounds) {
        LodgeWorldData data = LodgeWorldData.get(level.m_7654_());
        UUID recordedId = data.thargusEntityId().orElse(null);
        if (!(level.m_7654_() instanceof GameTestServer) && recordedId != null) {
            ThargusEntity tracked = findTrackedRole(level, recordedId, ThargusEntity.class);
            if (tracked != null) {
                discardLoadedFixedRoleDuplicates(level.m_7654_(), home, ThargusEntity.class, tracked);
                resetFixedRoleMissing(level.m_7654_(), ThargusEntity.class);
                configureThargus(tracked, home);
                data.bindThargus(tracked.m_20148_());
            }
            return true;
        }

        // GameTest or nothing bound: search the Lodge box for entities homed here, prefer the one
        // with the recorded UUID, and apply m_146870_ to the rest.
        List<ThargusEntity> existing = thargusAtHome(level, home, bounds);
        ThargusEntity thargus = canonicalRole(existing, recordedId);
        discardDuplicateRoles(existing, thargus);
        boolean alreadyPresent = thargus != null;
        if (thargus == null) {
            thargus = ModEntities.THARGUS.get().m_20615_(level);
        }
        // The entity factory may return null; nothing is bound then and the role stays unresolved.
        if (thargus == null) {
            return false;
        }

        configureThargus(thargus, home);
        // An adopted entity counts as resolved without the level call. A new one resolves only if
        // m_7967_ returns true, and only then is its UUID bound.
        boolean resolved = alreadyPresent || level.m_7967_(thargus);
        if (resolved) {
            data.bindThargus(thargus.m_20148_());
        }
        return resolved;
    }

    /**
     * Same flow as ensureThargus, through configureChandra, which does not call m_20331_.
     */
    private static boolean ensureChandra(ServerLevel level, BlockPos home, AABB bounds) {
        LodgeWorldData data = LodgeWorldData.get(level.m_7654_());
        UUID recordedId = data.chandraEntityId().orElse(null);
        if (!(level.m_7654_() instanceof GameTestServer) && recordedId != null) {
            ChandraEntity tracked = findTrackedRole(level, recordedId, ChandraEntity.class);
            if (tracked != null) {
                discardLoadedFixedRoleDuplicates(level.m_7654_(), home, ChandraEntity.class, tracked);
                resetFixedRoleMissing(level.m_7654_(), ChandraEntity.class);
                configureChandra(tracked, home);
                data.bindChandra(tracked.m_20148_());
            }
            return true;
        }

        List<ChandraEntity> existing = chandraAtHome(level, home, bounds);
        ChandraEntity chandra = canonicalRole(existing, recordedId);
        discardDuplicateRoles(existing, chandra);
        boolean alreadyPresent = chandra != null;
        if (chandra == null) {
            chandra = ModEntities.CHANDRA.get().m_20615_(level);
        }
        if (chandra == null) {
            return false;
        }

        configureChandra(chandra, home);
        boolean resolved = alreadyPresent || level.m_7967_(chandra);
        if (resolved) {
            data.bindChandra(chandra.m_20148_());
        }
        return resolved;
    }

    /**
     * Same flow as ensureThargus for Dordrict, through configureDordrict.
     */
    private static boolean ensureDordrict(ServerLevel level, BlockPos home, AABB bounds) {
        LodgeWorldData data = LodgeWorldData.get(level.m_7654_());
        UUID recordedId = data.dordrictEntityId().orElse(null);
        if (!(level.m_7654_() instanceof GameTestServer) && recordedId != null) {
            DordrictEntity tracked = findTrackedRole(level, recordedId, DordrictEntity.class);
            if (tracked != null) {
                discardLoadedFixedRoleDuplicates(level.m_7654_(), home, DordrictEntity.class, tracked);
                resetFixedRoleMissing(level.m_7654_(), DordrictEntity.class);
                configureDordrict(tracked, home);
                data.bindDordrict(tracked.m_20148_());
            }
            return true;
        }

        List<DordrictEntity> existing = dordrictAtHome(level, home, bounds);
        DordrictEntity dordrict = canonicalRole(existing, recordedId);
        discardDuplicateRoles(existing, dordrict);
        boolean alreadyPresent = dordrict != null;
        if (dordrict == null) {
            dordrict = ModEntities.DORDRICT.get().m_20615_(level);
        }
        if (dordrict == null) {
            return false;
        }

        configureDordrict(dordrict, home);
        boolean resolved = alreadyPresent || level.m_7967_(dordrict);
        if (resolved) {
            data.bindDordrict(dordrict.m_20148_());
        }
        return resolved;
    }

    /**
     * Renwald differs from the fixed roles. It is found by recorded UUID across all levels and may
     * be away under a lease, and outside GameTests any loaded Renwald is a candidate wherever its
     * home is.
     */
    private static boolean ensureRenwald(ServerLevel level, BlockPos home, AABB bounds) {
        LodgeWorldData data = LodgeWorldData.get(level.m_7654_());
        // With bounds given, a GameTest accepts a tracked Renwald only if it is in this level and
        // inside the Lodge box.
        RenwaldEntity tracked = findTrackedRenwald(level, data, bounds);
        if (tracked != null) {
            discardLoadedRenwaldDuplicates(level.m_7654_(), level, bounds, tracked);
            RENWALD_MISSING_SECONDS.remove(level.m_7654_());
            tracked.m_20331_(true);
            tracked.setLodgeHome(home);
            // While a lease is recorded, Renwald keeps its current position and only m_147271_ is
            // applied; without a lease it is moved back home.
            if (data.hasRenwaldLease()) {
                tracked.m_147271_();
            } else {
                prepare(tracked, home, () -> tracked.setLodgeHome(home));
            }
            // The binding stores the UUID together with a value taken from the level the entity is
            // currently in.
            data.bindRenwald(tracked.m_20148_(), tracked.m_9236_().m_46472_().m_135782_());
            return true;
        }
        if (!(level.m_7654_() instanceof GameTestServer) && data.renwaldEntityId().isPresent()) {
            // A recorded Renwald that is not loaded is treated as still present
            // in unloaded persistent state.
            return true;
        }

        // No usable binding: GameTests look only for Renwalds homed here inside the box, while
        // other servers take every loaded Renwald.
        List<RenwaldEntity> existing = level.m_7654_() instanceof GameTestServer
                ? renwaldAtHome(level, home, bounds)
                : loadedRenwalds(level.m_7654_());
        // Keeps index 0, which is then adopted, and applies m_146870_ to the later entries.
        discardDuplicateRoles(existing);
        RenwaldEntity renwald = existing.isEmpty()
                ? ModEntities.RENWALD.get().m_20615_(level)
                : existing.get(0);
        if (renwald == null) {
            return false;
        }

        renwald.m_20331_(true);
        prepare(renwald, home, () -> renwald.setLodgeHome(home));
        boolean resolved = !existing.isEmpty() || level.m_7967_(renwald);
        if (resolved) {
            data.bindRenwald(renwald.m_20148_(), renwald.m_9236_().m_46472_().m_135782_());
            // Duplicates are swept only after binding, so the adopted or new entity is the one
            // that survives.
            discardLoadedRenwaldDuplicates(level.m_7654_(), level, bounds, renwald);
        }
        return resolved;
    }

    /**
     * Reconciles a joining Renwald against the recorded world binding. When the
     * joining entity is the bound one, other loaded copies are discarded.
     *
     * @return {@code true} when the join is a stale duplicate of a currently
     *         loaded canonical Renwald
     */
    public static boolean reconcileRenwaldLoad(RenwaldEntity joining) {
        // A join outside a ServerLevel is never treated as stale.
        if (!(joining.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        LodgeWorldData data = LodgeWorldData.get(level.m_7654_());
        UUID recordedId = data.renwaldEntityId().orElse(null);
        // With nothing bound yet, the join is accepted.
        if (recordedId == null) {
            return false;
        }
        // The bound entity itself wins its join. Other copies get m_146870_, inside a box inflated
        // by 8 around it in GameTests or across all levels otherwise, and the missing count
        // clears.
        if (recordedId.equals(joining.m_20148_())) {
            if (level.m_7654_() instanceof GameTestServer) {
                AABB bounds = joining.m_20191_().m_82400_(8.0);
                discardLoadedRenwaldDuplicates(level.m_7654_(), level, bounds, joining);
            } else {
                discardLoadedRenwaldDuplicates(level.m_7654_(), joining);
            }
            RENWALD_MISSING_SECONDS.remove(level.m_7654_());
            return false;
        }

        // A join with another UUID is stale only while the bound Renwald is loaded somewhere;
        // otherwise it is accepted.
        return findTrackedRenwald(level, data) != null;
    }

    /**
     * Recovers a bound fixed role that stays missing while the Lodge chunk
     * remains loaded.
     */
    public static void tickFixedRoleIntegrity(MinecraftServer server) {
        // Each call advances each role's missing count by at most one.
        LodgeWorldData data = LodgeWorldData.get(server);
        BlockPos origin = data.origin().orElse(null);
        // Without a placed Lodge and a known origin, all fixed-role counts for this server are
        // dropped.
        if (!data.placed() || origin == null) {
            FIXED_ROLE_MISSING_SECONDS.remove(server);
            return;
        }
        // Fixed roles are searched for by home and recreated in the level held as overworld.
        ServerLevel overworld = server.m_129783_();

        BlockPos thargusHome = markerPosition(origin, LodgePlacementProfile.LEGACY.thargusMarker().offset());
        tickFixedRoleIntegrity(server, overworld, thargusHome, data.thargusEntityId().orElse(null),
                ThargusEntity.class,
                () -> ModEntities.THARGUS.get().m_20615_(overworld),
                thargus -> configureThargus(thargus, thargusHome),
                data::bindThargus);

        BlockPos chandraHome = markerPosition(origin, LodgePlacementProfile.LEGACY.chandraMarker().offset());
        tickFixedRoleIntegrity(server, overworld, chandraHome, data.chandraEntityId().orElse(null),
                ChandraEntity.class,
                () -> ModEntities.CHANDRA.get().m_20615_(overworld),
                chandra -> configureChandra(chandra, chandraHome),
                data::bindChandra);

        // Dordrict is checked only for the current layout; otherwise its count is cleared so that
        // counting starts again from zero.
        if (!data.currentLayout()) {
            resetFixedRoleMissing(server, DordrictEntity.class);
            return;
        }
        BlockPos dordrictHome = markerPosition(origin, LodgePlacementProfile.DORDRICT_MARKER.offset());
        tickFixedRoleIntegrity(server, overworld, dordrictHome, data.dordrictEntityId().orElse(null),
                DordrictEntity.class,
                () -> ModEntities.DORDRICT.get().m_20615_(overworld),
                dordrict -> configureDordrict(dordrict, dordrictHome),
                data::bindDordrict);
    }

    /**
     * Handles one role. A loaded bound entity or an unloaded home chunk clears the count.
     * Otherwise the count grows, and from the grace count on, a home-matching loaded copy is
     * adopted or the factory makes a new one, which is configured, bound and logged, and any other
     * copies are swept.
     */
    private static <T extends LivingEntity> void tickFixedRoleIntegrity(
            MinecraftServer server, ServerLevel overworld, BlockPos home, UUID recordedId,
            Class<T> roleType, Supplier<T> factory, Consumer<T> configure, Consumer<UUID> bindIdentity) {
        // With nothing bound, there is nothing to recover.
        if (recordedId == null) {
            resetFixedRoleMissing(server, roleType);
            return;
        }
        T tracked = findTrackedRole(overworld, recordedId, roleType);
        if (tracked != null) {
            discardLoadedFixedRoleDuplicates(server, home, roleType, tracked);
            resetFixedRoleMissing(server, roleType);
            return;
        }
        // Counting only while the home chunk is loaded (per m_46805_) keeps a role that merely
        // sits in an unloaded chunk from being replaced.
        if (!overworld.m_46805_(home)) {
            resetFixedRoleMissing(server, roleType);
            return;
        }

        // Example: a role missing on nine calls in a row returns at counts 1 to 9; the tenth call
        // reaches 10 and goes on to recovery.
        int missingSeconds = incrementFixedRoleMissing(server, roleType);
        if (missingSeconds < FIXED_ROLE_RECOVERY_GRACE_SECONDS) {
            return;
        }
        List<T> loadedCopies = loadedFixedRoleCopies(server, home, roleType);
        // A loaded copy with this home, from any level, is preferred over creating a new entity.
        T replacement = loadedCopies.isEmpty() ? factory.get() : loadedCopies.get(0);
        if (replacement == null) {
            return;
        }
        configure.accept(replacement);
        // A failed level call leaves the count at or above the grace value, so the next call tries
        // again at once.
        boolean resolved = !loadedCopies.isEmpty() || overworld.m_7967_(replacement);
        if (!resolved) {
            return;
        }
        bindIdentity.accept(replacement.m_20148_());
        discardLoadedFixedRoleDuplicates(server, home, roleType, replacement);
        resetFixedRoleMissing(server, roleType);
        MarshalsCharge.LOGGER.warn(
                "Recovered missing canonical Lodge role {} as {} after the Lodge chunk remained loaded for {} seconds",
                roleType.getSimpleName(), replacement.m_20148_(), FIXED_ROLE_RECOVERY_GRACE_SECONDS);
    }

    /**
     * Recovers the canonical Renwald when it stays missing without a lease for
     * the grace period while the Lodge chunk remains loaded.
     */
    public static void tickRenwaldIntegrity(MinecraftServer server) {
        LodgeWorldData data = LodgeWorldData.get(server);
        BlockPos origin = data.origin().orElse(null);
        UUID recordedId = data.renwaldEntityId().orElse(null);
        // Recovery needs a placed Lodge in the current layout with a known origin and a bound
        // Renwald; any other state clears the count.
        if (!data.placed() || !data.currentLayout() || origin == null || recordedId == null) {
            RENWALD_MISSING_SECONDS.remove(server);
            return;
        }
        RenwaldEntity tracked = findTrackedRenwald(server.m_129783_(), data);
        if (tracked != null) {
            discardLoadedRenwaldDuplicates(server, tracked);
            RENWALD_MISSING_SECONDS.remove(server);
            return;
        }
        // A recorded lease means Renwald is allowed to be away, so its absence is not counted.
        if (data.hasRenwaldLease()) {
            RENWALD_MISSING_SECONDS.remove(server);
            return;
        }
        BlockPos home = markerPosition(origin, LodgePlacementProfile.RENWALD_MARKER.offset());
        ServerLevel overworld = server.m_129783_();
        if (!overworld.m_46805_(home)) {
            RENWALD_MISSING_SECONDS.remove(server);
            return;
        }

        // merge starts the count at 1 and adds 1 per call; every reset path above removes the
        // entry, so counting restarts after any interruption.
        int missingSeconds = RENWALD_MISSING_SECONDS.merge(server, 1, Integer::sum);
        if (missingSeconds < RENWALD_RECOVERY_GRACE_SECONDS) {
            return;
        }
        // Any loaded Renwald is adopted, not only one homed at the Lodge.
        List<RenwaldEntity> loaded = loadedRenwalds(server);
        RenwaldEntity replacement = loaded.isEmpty()
                ? ModEntities.RENWALD.get().m_20615_(overworld)
                : loaded.get(0);
        if (replacement == null) {
            return;
        }
        replacement.m_20331_(true);
        prepare(replacement, home, () -> replacement.setLodgeHome(home));
        boolean resolved = !loaded.isEmpty() || overworld.m_7967_(replacement);
        if (!resolved) {
            return;
        }
        data.bindRenwald(replacement.m_20148_(), replacement.m_9236_().m_46472_().m_135782_());
        discardLoadedRenwaldDuplicates(server, replacement);
        RENWALD_MISSING_SECONDS.remove(server);
        MarshalsCharge.LOGGER.warn(
                "Recovered missing canonical Renwald {} after the Lodge chunk remained loaded for {} seconds",
                replacement.m_20148_(), RENWALD_RECOVERY_GRACE_SECONDS);
    }

    /**
     * These checks serve resolveMarker once a marker has already been consumed: a role counts as
     * existing if an entity homed at this position is inside the box.
     */
    private static boolean hasThargus(ServerLevel level, BlockPos home, AABB bounds) {
        return !thargusAtHome(level, home, bounds).isEmpty();
    }

    private static boolean hasChandra(ServerLevel level, BlockPos home, AABB bounds) {
        return !chandraAtHome(level, home, bounds).isEmpty();
    }

    private static boolean hasDordrict(ServerLevel level, BlockPos home, AABB bounds) {
        return !dordrictAtHome(level, home, bounds).isEmpty();
    }

    /**
     * Because && binds tighter than ||, Renwald exists if the bound one is loaded, or a lease is
     * recorded together with a bound UUID, or one homed here is inside the box.
     */
    private static boolean hasRenwald(ServerLevel level, BlockPos home, AABB bounds) {
        LodgeWorldData data = LodgeWorldData.get(level.m_7654_());
        return findTrackedRenwald(level, data) != null
                || data.hasRenwaldLease() && data.renwaldEntityId().isPresent()
                || !renwaldAtHome(level, home, bounds).isEmpty();
    }

    private static RenwaldEntity findTrackedRenwald(ServerLevel context, LodgeWorldData data) {
        return findTrackedRenwald(context, data, null);
    }

    /**
     * Looks up the bound UUID in each server level in turn and returns the first RenwaldEntity
     * match for which m_213877_ is false.
     */
    private static RenwaldEntity findTrackedRenwald(
            ServerLevel context, LodgeWorldData data, AABB gameTestBounds) {
        Optional<UUID> trackedId = data.renwaldEntityId();
        if (trackedId.isEmpty()) {
            return null;
        }
        for (ServerLevel candidate : context.m_7654_().m_129785_()) {
            Entity entity = candidate.m_8791_(trackedId.get());
            if (entity instanceof RenwaldEntity renwald && !renwald.m_213877_()) {
                // In GameTests with bounds, only a match inside those bounds of
                // the given level counts.
                if (context.m_7654_() instanceof GameTestServer && gameTestBounds != null
                        && (candidate != context || !gameTestBounds.m_82390_(renwald.m_20182_()))) {
                    // A match outside the accepted region ends the search with null instead of
                    // checking the remaining levels.
                    return null;
                }
                return renwald;
            }
        }
        return null;
    }

    /**
     * Collects every RenwaldEntity from each level's m_8583_ list that m_213877_ does not flag, in
     * level order then entity order; callers that adopt take index 0.
     */
    private static List<RenwaldEntity> loadedRenwalds(MinecraftServer server) {
        List<RenwaldEntity> loaded = new ArrayList<>();
        for (ServerLevel candidate : server.m_129785_()) {
            for (Entity entity : candidate.m_8583_()) {
                if (entity instanceof RenwaldEntity renwald && !renwald.m_213877_()) {
                    loaded.add(renwald);
                }
            }
        }
        return loaded;
    }

    /**
     * Applies m_146870_ to every loaded Renwald other than canonical, compared by reference.
     */
    private static void discardLoadedRenwaldDuplicates(
            MinecraftServer server, RenwaldEntity canonical) {
        for (RenwaldEntity candidate : loadedRenwalds(server)) {
            if (candidate != canonical) {
                candidate.m_146870_();
            }
        }
    }

    /**
     * Outside GameTests this sweeps all levels; in GameTests it reaches only Renwalds in context
     * that lie inside gameTestBounds.
     */
    private static void discardLoadedRenwaldDuplicates(
            MinecraftServer server, ServerLevel context, AABB gameTestBounds,
            RenwaldEntity canonical) {
        if (!(server instanceof GameTestServer)) {
            discardLoadedRenwaldDuplicates(server, canonical);
            return;
        }
        for (RenwaldEntity candidate : context.m_6443_(
                RenwaldEntity.class, gameTestBounds, entity -> !entity.m_213877_())) {
            if (candidate != canonical) {
                candidate.m_146870_();
            }
        }
    }

    /**
     * Looks up the UUID across all levels; a null UUID gives null, and an entity of another type
     * that has that UUID is skipped.
     */
    private static <T extends Entity> T findTrackedRole(
            ServerLevel context, UUID trackedId, Class<T> roleType) {
        if (trackedId == null) {
            return null;
        }
        for (ServerLevel candidate : context.m_7654_().m_129785_()) {
            Entity entity = candidate.m_8791_(trackedId);
            if (roleType.isInstance(entity) && !entity.m_213877_()) {
                return roleType.cast(entity);
            }
        }
        return null;
    }

    /**
     * Returns true for a fixed role homed at its marker whose UUID differs from the bound one
     * while the bound one is loaded. As side effects, it binds an unbound role to this entity, and
     * when the entity is the bound one it applies m_146870_ to its home-matching copies. Dordrict
     * is checked only for the current layout.
     */
    public static boolean isStaleFixedRoleCopy(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        LodgeWorldData data = LodgeWorldData.get(level.m_7654_());
        BlockPos origin = data.origin().orElse(null);
        if (!data.placed() || origin == null) {
            return false;
        }
        if (entity instanceof ThargusEntity thargus) {
            return isStaleFixedRoleCopy(level, thargus, thargus.getLodgeHome(),
                    markerPosition(origin, LodgePlacementProfile.LEGACY.thargusMarker().offset()),
                    data.thargusEntityId().orElse(null),
                    data::bindThargus, ThargusEntity.class);
        }
        if (entity instanceof ChandraEntity chandra) {
            return isStaleFixedRoleCopy(level, chandra, chandra.getLodgeHome(),
                    markerPosition(origin, LodgePlacementProfile.LEGACY.chandraMarker().offset()),
                    data.chandraEntityId().orElse(null),
                    data::bindChandra, ChandraEntity.class);
        }
        if (entity instanceof DordrictEntity dordrict && data.currentLayout()) {
            return isStaleFixedRoleCopy(level, dordrict, dordrict.getLodgeHome(),
                    markerPosition(origin, LodgePlacementProfile.DORDRICT_MARKER.offset()),
                    data.dordrictEntityId().orElse(null),
                    data::bindDordrict, DordrictEntity.class);
        }
        return false;
    }

    private static <T extends Entity> boolean isStaleFixedRoleCopy(
            ServerLevel level, T entity, Optional<BlockPos> home, BlockPos expectedHome,
            UUID recordedId, Consumer<UUID> bindIdentity, Class<T> roleType) {
        // A role homed elsewhere, or with no home, is never treated as stale.
        if (home.filter(expectedHome::equals).isEmpty()) {
            return false;
        }
        // The first copy seen while nothing is bound becomes the binding and is accepted.
        if (recordedId == null) {
            bindIdentity.accept(entity.m_20148_());
            return false;
        }
        if (recordedId.equals(entity.m_20148_())) {
            discardLoadedFixedRoleDuplicates(level.m_7654_(), expectedHome, roleType, entity);
            resetFixedRoleMissing(level.m_7654_(), roleType);
            return false;
        }
        // Another UUID is stale only while the bound entity is loaded; otherwise this copy is
        // kept.
        return findTrackedRole(level, recordedId, roleType) != null;
    }

    /**
     * Scans every level for entities of roleType that m_213877_ does not flag and whose Lodge home
     * equals home; other entity types have no home here and never match.
     */
    private static <T extends Entity> List<T> loadedFixedRoleCopies(
            MinecraftServer server, BlockPos home, Class<T> roleType) {
        List<T> loaded = new ArrayList<>();
        for (ServerLevel candidateLevel : server.m_129785_()) {
            for (Entity candidate : candidateLevel.m_8583_()) {
                if (roleType.isInstance(candidate) && !candidate.m_213877_()
                        && fixedRoleHome(candidate).filter(home::equals).isPresent()) {
                    loaded.add(roleType.cast(candidate));
                }
            }
        }
        return loaded;
    }

    private static Optional<BlockPos> fixedRoleHome(Entity entity) {
        if (entity instanceof ThargusEntity thargus) {
            return thargus.getLodgeHome();
        }
        if (entity instanceof ChandraEntity chandra) {
            return chandra.getLodgeHome();
        }
        if (entity instanceof DordrictEntity dordrict) {
            return dordrict.getLodgeHome();
        }
        return Optional.empty();
    }

    private static <T extends Entity> void discardLoadedFixedRoleDuplicates(
            MinecraftServer server, BlockPos home, Class<T> roleType, T canonical) {
        for (T candidate : loadedFixedRoleCopies(server, home, roleType)) {
            if (candidate != canonical) {
                candidate.m_146870_();
            }
        }
    }

    /**
     * Creates the server's inner map on first use and returns the count after adding one, for
     * example 1 on the first missing call.
     */
    private static int incrementFixedRoleMissing(MinecraftServer server, Class<?> roleType) {
        return FIXED_ROLE_MISSING_SECONDS
                .computeIfAbsent(server, ignored -> new HashMap<>())
                .merge(roleType, 1, Integer::sum);
    }

    /**
     * Removes the role's count and drops the server entry once no role is still counting.
     */
    private static void resetFixedRoleMissing(MinecraftServer server, Class<?> roleType) {
        Map<Class<?>, Integer> missing = FIXED_ROLE_MISSING_SECONDS.get(server);
        if (missing == null) {
            return;
        }
        missing.remove(roleType);
        if (missing.isEmpty()) {
            FIXED_ROLE_MISSING_SECONDS.remove(server);
        }
    }

    /**
     * Box query filtered by exact home position; an entity with an empty home never matches.
     */
    private static List<ThargusEntity> thargusAtHome(ServerLevel level, BlockPos home, AABB bounds) {
        return level.m_6443_(ThargusEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(home::equals).isPresent());
    }

    private static List<ChandraEntity> chandraAtHome(ServerLevel level, BlockPos home, AABB bounds) {
        return level.m_6443_(ChandraEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(home::equals).isPresent());
    }

    private static List<DordrictEntity> dordrictAtHome(ServerLevel level, BlockPos home, AABB bounds) {
        return level.m_6443_(DordrictEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(home::equals).isPresent());
    }

    private static List<RenwaldEntity> renwaldAtHome(ServerLevel level, BlockPos home, AABB bounds) {
        return level.m_6443_(RenwaldEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(home::equals).isPresent());
    }

    /**
     * Keeps index 0 and applies m_146870_ to all later entries; lists of zero or one entries are
     * left alone.
     */
    private static void discardDuplicateRoles(List<? extends LivingEntity> existing) {
        for (int index = 1; index < existing.size(); index++) {
            existing.get(index).m_146870_();
        }
    }

    /**
     * Prefers the entity carrying the recorded UUID, otherwise the first one found, and gives null
     * for an empty list.
     */
    private static <T extends LivingEntity> T canonicalRole(List<T> existing, UUID recordedId) {
        if (recordedId != null) {
            for (T candidate : existing) {
                if (recordedId.equals(candidate.m_20148_())) {
                    return candidate;
                }
            }
        }
        return existing.isEmpty() ? null : existing.get(0);
    }

    /**
     * Every entry except canonical, compared by reference, gets m_146870_; with canonical null,
     * all of them do.
     */
    private static void discardDuplicateRoles(
            List<? extends LivingEntity> existing, LivingEntity canonical) {
        for (LivingEntity candidate : existing) {
            if (candidate != canonical) {
                candidate.m_146870_();
            }
        }
    }

    /**
     * Thargus and Dordrict get m_20331_(true) in their configure step, while Chandra is configured
     * without it.
     */
    private static void configureThargus(ThargusEntity thargus, BlockPos home) {
        thargus.m_20331_(true);
        prepare(thargus, home, () -> thargus.setLodgeHome(home));
        thargus.ensureUniform();
    }

    private static void configureChandra(ChandraEntity chandra, BlockPos home) {
        prepare(chandra, home, () -> chandra.setLodgeHome(home));
        chandra.ensureUniform();
    }

    private static void configureDordrict(DordrictEntity dordrict, BlockPos home) {
        dordrict.m_20331_(true);
        prepare(dordrict, home, () -> dordrict.setLodgeHome(home));
        dordrict.ensurePresentationEquipment();
    }

    /**
     * Assigns the home before placing the entity, then puts it at the block centre on x and z.
     * Example: home (10, 64, -3) gives (10.5, 64.0, -2.5), or y 64.5 for a Chandra.
     */
    private static void prepare(LivingEntity entity, BlockPos home, Runnable assignHome) {
        assignHome.run();
        double hover = entity instanceof ChandraEntity ? 0.5 : 0.0;
        entity.m_7678_(
                home.m_123341_() + 0.5,
                home.m_123342_() + hover,
                home.m_123343_() + 0.5,
                LODGE_FACING, 0.0F);
        entity.m_5616_(LODGE_FACING);
    }

    /**
     * If the expected marker block stands at position, the role is ensured first and the block is
     * replaced only on success, so a failed spawn leaves the marker for a later attempt.
     */
    private static boolean resolveMarker(
            ServerLevel level, BlockPos position, Block expected,
            BooleanSupplier ensureRole, BooleanSupplier roleAlreadyExists) {
        if (level.m_8055_(position).m_60713_(expected)) {
            if (!ensureRole.getAsBoolean()) {
                return false;
            }
            level.m_46597_(position, Blocks.f_50016_.m_49966_());
            return true;
        }
        // An already consumed marker counts as resolved while its role still exists.
        return level.m_8055_(position).m_60795_() && roleAlreadyExists.getAsBoolean();
    }

    /**
     * Clears the marker only if it is still the expected block, so any other block at that spot is
     * left as it is.
     */
    private static void consumeIfPresent(ServerLevel level, BlockPos position, Block expected) {
        if (level.m_8055_(position).m_60713_(expected)) {
            level.m_46597_(position, Blocks.f_50016_.m_49966_());
        }
    }

    /**
     * Plain integer offset from the origin, e.g. origin (100, 70, 200) with offset (3, 1, -4)
     * gives (103, 71, 196).
     */
    private static BlockPos markerPosition(
            BlockPos origin, LodgePlacementProfile.Offset offset) {
        return origin.m_7918_(offset.x(), offset.y(), offset.z());
    }

    /**
     * Box from the wide template's minimum corner to that corner plus width, height and depth,
     * grown by 16 in every direction. Example: corner (0, 60, 0) with dimensions 20, 10, 30 spans
     * -16..36, 44..86 and -16..46.
     */
    private static AABB roleSearchBounds(BlockPos origin) {
        BlockPos minimum = LodgePlacementProfile.wideTemplateOrigin(origin);
        LodgePlacementProfile.Dimensions dimensions = LodgePlacementProfile.WIDE_DIMENSIONS;
        return new AABB(minimum, minimum.m_7918_(
                dimensions.width(), dimensions.height(), dimensions.depth()))
                .m_82400_(ROLE_SEARCH_MARGIN);
    }

    /** Marker-resolution outcome per role, plus which role groups are required. */
    public record Resolution(
            boolean thargusResolved,
            boolean chandraResolved,
            boolean dordrictResolved,
            boolean renwaldResolved,
            boolean requireLegacyRoles,
            boolean requireWingRoles) {
        /**
         * A group that is not required passes whatever its flags say. Example: the legacy-only
         * result (true, true, false, false, true, false) counts as all resolved even though both
         * wing flags are false.
         */
        public boolean allResolved() {
            return (!requireLegacyRoles || (thargusResolved && chandraResolved))
                    && (!requireWingRoles || (dordrictResolved && renwaldResolved));
        }
    }
}
