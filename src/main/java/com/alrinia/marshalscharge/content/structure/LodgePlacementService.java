/*
 * Places the lodge structure template in a server level and can add two further parts to it, a
 * descending stair approach at the front and a partial wing. A caller either lets findAndPlace
 * search rings around the spawn position and place at the first usable site, or calls findSite and
 * later placeReserved with the anchor it returned. findSite, placeReserved and both wing methods
 * load the template by LODGE_ID and reject it unless its size equals the profile's wide
 * dimensions, and placement positions are derived from the anchor through
 * LodgePlacementProfile.wideTemplateOrigin. The approach and the wing each have a preflight that
 * checks terrain without writing; placeFrontApproach repeats its detailed preflight before it
 * writes anything. Results come back as small records carrying a PlacementStatus, and the
 * preflight records also carry the position and registry id of an offending block.
 */
package com.alrinia.marshalscharge.content.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Holds only static methods and nested result types; the private constructor keeps it from being
 * instantiated.
 */
public final class LodgePlacementService {

    /**
     * Key used to look up the lodge structure template; a template found under it whose size
     * doesn't match the profile is reported as TEMPLATE_MISSING rather than used.
     */
    public static final ResourceLocation LODGE_ID =
            ResourceLocation.fromNamespaceAndPath("marshals_charge", "thargus_lodge");
    /**
     * Flag value passed to every block write and template placement here, so terrain filling,
     * stairs, clearing and structure placement all share one update behaviour.
     */
    private static final int BLOCK_UPDATE_FLAGS = 2;
    /**
     * Blocks that isUsableSurface rejects as ground, both for the footprint and for the approach
     * strip. Two of them are also among the blocks the replacement checks accept, so they may be
     * overwritten but not built on.
     */
    private static final Set<Block> FROZEN_SURFACES = Set.of(
            Blocks.f_50126_,
            Blocks.f_50354_,
            Blocks.f_50568_,
            Blocks.f_50449_,
            Blocks.f_50125_,
            Blocks.f_50127_
    );

    private LodgePlacementService() {}

    /**
     * Search and placement in one call: a failed search returns its status with a null origin,
     * otherwise the found anchor goes straight to placeReserved, which reloads and re-checks the
     * template.
     */
    public static PlacementResult findAndPlace(ServerLevel level, int attemptNumber) {
        SiteSearchResult site = findSite(level, attemptNumber);
        if (!site.successful()) {
            return PlacementResult.failure(site.status(), null);
        }
        return placeReserved(level, site.origin());
    }

    /**
     * attemptNumber only rotates the sampling angle (see findFlatSite), so successive attempts
     * probe different points at the same ring distances. The template size is checked first
     * because the footprint sampled for terrain is that size.
     */
    public static SiteSearchResult findSite(ServerLevel level, int attemptNumber) {
        StructureTemplate template = level.m_215082_().m_230359_(LODGE_ID);
        Vec3i size = template.m_163801_();
        if (!isCurrentTemplateSize(size)) {
            return new SiteSearchResult(PlacementStatus.TEMPLATE_MISSING, null);
        }

        // The position found is the wide template's corner; it is moved along z by the negated z
        // of WIDE_TEMPLATE_OFFSET to give the lodge anchor that the other methods take.
        Optional<BlockPos> wideTemplateOrigin = findFlatSite(level, size, attemptNumber);
        return wideTemplateOrigin
                .map(position -> new SiteSearchResult(
                        PlacementStatus.SITE_FOUND,
                        position.m_7918_(0, 0, -LodgePlacementProfile.WIDE_TEMPLATE_OFFSET.z())
                ))
                .orElseGet(() -> new SiteSearchResult(PlacementStatus.NO_SITE, null));
    }

    /**
     * Accepts an anchor chosen earlier, such as one returned by findSite, and places without any
     * search or terrain check; only the template size is validated.
     */
    public static PlacementResult placeReserved(ServerLevel level, BlockPos lodgeAnchor) {
        StructureTemplate template = level.m_215082_().m_230359_(LODGE_ID);
        Vec3i size = template.m_163801_();
        if (!isCurrentTemplateSize(size)) {
            return PlacementResult.failure(PlacementStatus.TEMPLATE_MISSING, lodgeAnchor);
        }
        return placeAt(level, template, lodgeAnchor);
    }

    /**
     * Scans outward from the front edge, one row per step toward smaller x, to find how many
     * descending steps reach the terrain. Row n lies at edge x minus n, spans z from edge z minus
     * to plus FRONT_APPROACH_HALF_WIDTH, and its step top is edge y minus n. At the first row that
     * meets the stair, the number of rows before it goes to the three-argument overload for the
     * detailed check. Failures from this scan carry a steps value of 0.
     */
    public static ApproachPreflightResult preflightFrontApproach(ServerLevel level, BlockPos lodgeAnchor) {
        BlockPos wideTemplateOrigin = LodgePlacementProfile.wideTemplateOrigin(lodgeAnchor);
        BlockPos edge = wideTemplateOrigin.m_7918_(
                LodgePlacementProfile.FRONT_APPROACH_EDGE.x(),
                LodgePlacementProfile.FRONT_APPROACH_EDGE.y(),
                LodgePlacementProfile.FRONT_APPROACH_EDGE.z()
        );
        for (int step = 1; step <= LodgePlacementProfile.FRONT_APPROACH_MAX_LENGTH; step++) {
            int targetY = edge.m_123342_() - step;
            int previousY = edge.m_123342_() - step + 1;
            // Per-row extremes of surface height; the maximum also remembers the first column that
            // reached it, so an obstruction report names a real block.
            int minimumSurfaceY = Integer.MAX_VALUE;
            int maximumSurfaceY = Integer.MIN_VALUE;
            BlockPos worstObstruction = null;
            for (int sideOffset = -LodgePlacementProfile.FRONT_APPROACH_HALF_WIDTH;
                    sideOffset <= LodgePlacementProfile.FRONT_APPROACH_HALF_WIDTH; sideOffset++) {
                int x = edge.m_123341_() - step;
                int z = edge.m_123343_() + sideOffset;
                int surfaceY = surfaceY(level, x, z);
                BlockPos obstruction = new BlockPos(x, surfaceY, z);
                // An unusable surface anywhere in a row aborts the scan at once, even if a later
                // row would have met the stair.
                if (!isUsableSurface(level, obstruction)) {
                    return ApproachPreflightResult.failure(
                            PlacementStatus.APPROACH_OBSTRUCTED,
                            obstruction,
                            blockId(level.m_8055_(obstruction)),
                            0
                    );
                }
                minimumSurfaceY = Math.min(minimumSurfaceY, surfaceY);
                // Strict comparison keeps the first column at the highest height when several
                // columns tie.
                if (surfaceY > maximumSurfaceY) {
                    maximumSurfaceY = surfaceY;
                    worstObstruction = obstruction;
                }
            }
            // Terrain meets the stairway here, so the approach only needs the steps before this one.
            if (maximumSurfaceY - minimumSurfaceY <= 1
                    && minimumSurfaceY >= previousY - 1
                    && maximumSurfaceY <= previousY + 1) {
                // Example: edge y 70, surfaces of 65 in rows one to three and 66 in row four. Row
                // four's target is 66 and the previous height 67, so 66 lies in the window 66 to
                // 68 and three steps go to the detailed check. A first row already within one of
                // the edge height yields zero steps, which the overload accepts as an empty
                // approach.
                return preflightFrontApproach(
                        level,
                        lodgeAnchor,
                        step - 1
                );
            }
            // Terrain above this row's step height can't be met by stepping further down, so the
            // scan reports the first column at the row's highest surface as the obstruction.
            if (maximumSurfaceY > targetY) {
                return ApproachPreflightResult.failure(
                        PlacementStatus.APPROACH_OBSTRUCTED,
                        worstObstruction,
                        worstObstruction == null ? "" : blockId(level.m_8055_(worstObstruction)),
                        0
                );
            }
        }
        // No row met the stair within FRONT_APPROACH_MAX_LENGTH; the report points at edge height
        // just beyond the last row scanned.
        BlockPos farthest = edge.m_7918_(-LodgePlacementProfile.FRONT_APPROACH_MAX_LENGTH, 0, 0);
        return ApproachPreflightResult.failure(
                PlacementStatus.APPROACH_TERRAIN_UNREACHABLE,
                farthest,
                blockId(level.m_8055_(farthest)),
                0
        );
    }

    /**
     * steps is re-checked by the three-argument preflight here, so a count that no longer fits the
     * terrain is rejected before any block is written. A count below zero or above
     * FRONT_APPROACH_MAX_LENGTH comes back as APPROACH_TERRAIN_UNREACHABLE.
     */
    public static PlacementResult placeFrontApproach(ServerLevel level, BlockPos lodgeAnchor, int steps) {
        ApproachPreflightResult preflight = preflightFrontApproach(level, lodgeAnchor, steps);
        if (!preflight.clear()) {
            return PlacementResult.failure(preflight.status(), lodgeAnchor);
        }
        BlockPos wideTemplateOrigin = LodgePlacementProfile.wideTemplateOrigin(lodgeAnchor);
        BlockPos edge = wideTemplateOrigin.m_7918_(
                LodgePlacementProfile.FRONT_APPROACH_EDGE.x(),
                LodgePlacementProfile.FRONT_APPROACH_EDGE.y(),
                LodgePlacementProfile.FRONT_APPROACH_EDGE.z()
        );
        for (int step = 1; step <= steps; step++) {
            int targetY = edge.m_123342_() - step;
            for (int sideOffset = -LodgePlacementProfile.FRONT_APPROACH_HALF_WIDTH;
                    sideOffset <= LodgePlacementProfile.FRONT_APPROACH_HALF_WIDTH; sideOffset++) {
                int x = edge.m_123341_() - step;
                int z = edge.m_123343_() + sideOffset;
                // Each column reads its own surface; earlier writes are at other x or z, so they
                // don't change this height.
                int surfaceY = surfaceY(level, x, z);
                // Fills the gap between the surface and the step, not the step itself. When the
                // surface is exactly at step height the loop is empty and the surface block is
                // overwritten by the step block written next.
                for (int y = surfaceY + 1; y < targetY; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50493_.m_49966_(), BLOCK_UPDATE_FLAGS);
                }
                BlockPos target = new BlockPos(x, targetY, z);
                level.m_7731_(target, Blocks.f_50440_.m_49966_(), BLOCK_UPDATE_FLAGS);
                // Two positions above each step are emptied so the stair can be walked; a position
                // that already passes the check is left alone and gets no write.
                for (int y = targetY + 1; y <= targetY + 2; y++) {
                    BlockPos headSpace = new BlockPos(x, y, z);
                    if (!level.m_8055_(headSpace).m_60795_()) {
                        level.m_7731_(headSpace, Blocks.f_50016_.m_49966_(), BLOCK_UPDATE_FLAGS);
                    }
                }
            }
        }
        return PlacementResult.success(lodgeAnchor);
    }

    /**
     * Checks every position of the wing box without writing. The box starts at the wide template
     * origin and spans WING_DIMENSIONS, the same box placeLegacyWing clears; the first position in
     * iteration order that fails isSafeWingReplacement is reported with its block's registry id.
     */
    public static WingPreflightResult preflightLegacyWing(ServerLevel level, BlockPos lodgeAnchor) {
        StructureTemplate template = level.m_215082_().m_230359_(LODGE_ID);
        // Compares against the wide dimensions, not the wing ones, since placeLegacyWing cuts the
        // wing out of the full template.
        if (!template.m_163801_().equals(new Vec3i(
                LodgePlacementProfile.WIDE_DIMENSIONS.width(),
                LodgePlacementProfile.WIDE_DIMENSIONS.height(),
                LodgePlacementProfile.WIDE_DIMENSIONS.depth()
        ))) {
            return WingPreflightResult.failure(PlacementStatus.TEMPLATE_MISSING, null, "");
        }
        BlockPos min = LodgePlacementProfile.wideTemplateOrigin(lodgeAnchor);
        LodgePlacementProfile.Dimensions dimensions = LodgePlacementProfile.WING_DIMENSIONS;
        BlockPos max = min.m_7918_(
                dimensions.width() - 1,
                dimensions.height() - 1,
                dimensions.depth() - 1
        );
        for (BlockPos position : BlockPos.m_121940_(min, max)) {
            BlockState existing = level.m_8055_(position);
            if (!isSafeWingReplacement(level, position, existing)) {
                return WingPreflightResult.failure(
                        PlacementStatus.WING_OBSTRUCTED,
                        position,
                        BuiltInRegistries.f_256975_.m_7981_(existing.m_60734_()).toString()
                );
            }
        }
        return WingPreflightResult.success();
    }

    /**
     * Clears the wing box and writes only the part of the template that falls inside it, then
     * removes marker blocks and resolves the wing's NPC markers. It does not call
     * preflightLegacyWing, so whatever occupies the box is cleared without the replacement check.
     */
    public static PlacementResult placeLegacyWing(ServerLevel level, BlockPos lodgeAnchor) {
        StructureTemplate template = level.m_215082_().m_230359_(LODGE_ID);
        Vec3i size = template.m_163801_();
        LodgePlacementProfile.Dimensions expected = LodgePlacementProfile.WIDE_DIMENSIONS;
        if (!size.equals(new Vec3i(expected.width(), expected.height(), expected.depth()))) {
            return PlacementResult.failure(PlacementStatus.TEMPLATE_MISSING, lodgeAnchor);
        }

        BlockPos templateOrigin = LodgePlacementProfile.wideTemplateOrigin(lodgeAnchor);
        LodgePlacementProfile.Dimensions wing = LodgePlacementProfile.WING_DIMENSIONS;
        BlockPos wingMax = templateOrigin.m_7918_(
                wing.width() - 1,
                wing.height() - 1,
                wing.depth() - 1
        );
        // Clearing happens before the template write, and unlike placeAt no foundation is filled
        // beneath the wing.
        clearVolume(level, templateOrigin, new Vec3i(wing.width(), wing.height(), wing.depth()));

        // The bounding box confines the write to the wing box, from the template origin to wingMax
        // inclusive, even though the template itself has the wide size.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74392_(true)
                .m_74381_(new BoundingBox(
                        templateOrigin.m_123341_(), templateOrigin.m_123342_(), templateOrigin.m_123343_(),
                        wingMax.m_123341_(), wingMax.m_123342_(), wingMax.m_123343_()
                ));
        // A false result returns PLACEMENT_FAILED with the wing box already cleared; nothing is
        // restored.
        boolean placed = template.m_230328_(level, templateOrigin, templateOrigin, settings, level.m_213780_(), BLOCK_UPDATE_FLAGS);
        if (!placed) {
            return PlacementResult.failure(PlacementStatus.PLACEMENT_FAILED, lodgeAnchor);
        }

        removeStructureBlocks(level, templateOrigin, new Vec3i(wing.width(), wing.height(), wing.depth()));
        // Marker resolution runs after marker blocks are removed; if any wing marker is unresolved
        // the placed blocks stay and the result is NPC_MARKERS_MISSING.
        LodgeNpcMarkerService.Resolution npcs = LodgeNpcMarkerService.resolveWingMarkers(level, lodgeAnchor);
        if (!npcs.allResolved()) {
            return PlacementResult.failure(PlacementStatus.NPC_MARKERS_MISSING, lodgeAnchor);
        }
        return PlacementResult.success(lodgeAnchor);
    }

    /**
     * Samples candidate centres on rings around the spawn position, ring by ring in the order
     * ringDistances gives, and returns the corner of the first footprint that sampleSite accepts.
     * The starting angle turns 45 degrees per attempt and repeats every eight: attempt 1 starts at
     * 0, attempt 3 at 90 degrees, attempt 9 at 0 again, and attempt 0 at 315 because floorMod
     * keeps the index non-negative.
     */
    static Optional<BlockPos> findFlatSite(ServerLevel level, Vec3i size, int attemptNumber) {
        LodgePlacementProfile profile = LodgePlacementProfile.LEGACY;
        BlockPos spawn = level.m_220360_();
        double angleOffset = Math.floorMod(attemptNumber - 1, 8) * (Math.PI / 4.0D);
        for (int ringDistance : profile.ringDistances()) {
            int samples = profile.samplesAtDistance(ringDistance);
            for (int sample = 0; sample < samples; sample++) {
                double angle = angleOffset + 2.0D * Math.PI * sample / samples;
                int centerX = spawn.m_123341_() + (int) Math.round(Math.cos(angle) * ringDistance);
                int centerZ = spawn.m_123343_() + (int) Math.round(Math.sin(angle) * ringDistance);
                // Centres the footprint on the sample point using integer halves: a width of 21
                // puts the origin 10 blocks before the centre.
                int originX = centerX - size.m_123341_() / 2;
                int originZ = centerZ - size.m_123343_() / 2;
                Optional<Integer> originY = sampleSite(level, originX, originZ, size);
                if (originY.isPresent()) {
                    return Optional.of(new BlockPos(originX, originY.get(), originZ));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the origin y for a footprint with its corner at originX, originZ, or empty when any
     * sampled column is unusable. Columns are sampled every footprintSampleStep blocks from the
     * corner, so the far edge is checked only when the size fits the step: width 22 with step 4
     * samples offsets 0 to 20 and skips 21.
     */
    private static Optional<Integer> sampleSite(ServerLevel level, int originX, int originZ, Vec3i size) {
        LodgePlacementProfile profile = LodgePlacementProfile.LEGACY;
        int minimumY = Integer.MAX_VALUE;
        int maximumY = Integer.MIN_VALUE;
        int measuredColumns = 0;
        int sampleStep = profile.footprintSampleStep();
        for (int dx = 0; dx < size.m_123341_(); dx += sampleStep) {
            for (int dz = 0; dz < size.m_123343_(); dz += sampleStep) {
                int x = originX + dx;
                int z = originZ + dz;
                // Requests the chunk holding the column, block coordinates shifted right by four,
                // before its height is read; surfaceY repeats the same request.
                level.m_6325_(x >> 4, z >> 4);
                int y = surfaceY(level, x, z);
                BlockPos surface = new BlockPos(x, y, z);
                if (!isUsableSurface(level, surface)) {
                    return Optional.empty();
                }
                minimumY = Math.min(minimumY, y);
                maximumY = Math.max(maximumY, y);
                measuredColumns++;
            }
        }
        // A zero-sized footprint measures no columns and gives no site rather than passing on the
        // unset extremes.
        if (measuredColumns == 0) {
            return Optional.empty();
        }
        // Samples the strip in front of the footprint: FRONT_SITE_SAMPLE_DEPTH rows at x just
        // below originX, centred on the approach edge's z offset with FRONT_APPROACH_HALF_WIDTH to
        // each side, so a site is taken only when the ground there is usable too.
        List<Integer> approachSurfaceYs = new ArrayList<>();
        for (int step = 1; step <= LodgePlacementProfile.FRONT_SITE_SAMPLE_DEPTH; step++) {
            for (int sideOffset = -LodgePlacementProfile.FRONT_APPROACH_HALF_WIDTH;
                    sideOffset <= LodgePlacementProfile.FRONT_APPROACH_HALF_WIDTH; sideOffset++) {
                int x = originX - step;
                int z = originZ + LodgePlacementProfile.FRONT_APPROACH_EDGE.z() + sideOffset;
                int y = surfaceY(level, x, z);
                BlockPos surface = new BlockPos(x, y, z);
                if (!isUsableSurface(level, surface)) {
                    return Optional.empty();
                }
                approachSurfaceYs.add(y);
            }
        }
        // The profile picks the origin y from the footprint's height range and the strip heights,
        // or rejects the site.
        return LodgePlacementProfile.selectOriginY(minimumY, maximumY, approachSurfaceYs);
    }

    /**
     * Fills the foundation, clears the box, writes the whole template at the wide origin, then
     * removes marker blocks and resolves NPC markers. A failure after the clear leaves the level
     * as modified so far.
     */
    private static PlacementResult placeAt(ServerLevel level, StructureTemplate template, BlockPos lodgeAnchor) {
        Vec3i size = template.m_163801_();
        BlockPos structureOrigin = LodgePlacementProfile.wideTemplateOrigin(lodgeAnchor);
        // Foundation filling only touches heights below the origin, so the clear that follows,
        // which starts at the origin height, doesn't undo it.
        prepareFoundation(level, structureOrigin, size);
        clearVolume(level, structureOrigin, size);

        StructurePlaceSettings settings = new StructurePlaceSettings().m_74392_(true);
        boolean placed = template.m_230328_(level, structureOrigin, structureOrigin, settings, level.m_213780_(), BLOCK_UPDATE_FLAGS);
        if (!placed) {
            return PlacementResult.failure(PlacementStatus.PLACEMENT_FAILED, lodgeAnchor);
        }

        removeStructureBlocks(level, structureOrigin, size);
        LodgeNpcMarkerService.Resolution npcs = LodgeNpcMarkerService.resolveMarkers(level, lodgeAnchor);
        if (!npcs.allResolved()) {
            return PlacementResult.failure(PlacementStatus.NPC_MARKERS_MISSING, lodgeAnchor);
        }
        return PlacementResult.success(lodgeAnchor);
    }

    /**
     * A position with a block entity is never replaced. Otherwise the state qualifies when any one
     * condition holds: three state tests, one of five block tags, or one of five specific blocks.
     * Its fluid test is the reverse of the approach checks, so a state with fluid is accepted
     * here.
     */
    private static boolean isSafeWingReplacement(ServerLevel level, BlockPos position, BlockState state) {
        if (level.m_7702_(position) != null) {
            return false;
        }
        return state.m_60795_()
                || !state.m_60819_().m_76178_()
                || state.m_247087_()
                || state.m_204336_(BlockTags.f_144274_)
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_204336_(BlockTags.f_13029_)
                || state.m_204336_(BlockTags.f_13106_)
                || state.m_204336_(BlockTags.f_13035_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50129_)
                || state.m_60713_(Blocks.f_220864_)
                || state.m_60713_(Blocks.f_50125_)
                || state.m_60713_(Blocks.f_50127_);
    }

    /**
     * Verifies a given number of steps column by column: the surface must not rise above the step,
     * each position from just above the surface up to the step must pass the fill check, and the
     * two above the step must pass the head check. A count of 0 skips the loop and succeeds;
     * failures keep the requested count in steps.
     */
    static ApproachPreflightResult preflightFrontApproach(ServerLevel level, BlockPos lodgeAnchor, int steps) {
        if (steps < 0 || steps > LodgePlacementProfile.FRONT_APPROACH_MAX_LENGTH) {
            return ApproachPreflightResult.failure(PlacementStatus.APPROACH_TERRAIN_UNREACHABLE, null, "", 0);
        }
        BlockPos wideTemplateOrigin = LodgePlacementProfile.wideTemplateOrigin(lodgeAnchor);
        BlockPos edge = wideTemplateOrigin.m_7918_(
                LodgePlacementProfile.FRONT_APPROACH_EDGE.x(),
                LodgePlacementProfile.FRONT_APPROACH_EDGE.y(),
                LodgePlacementProfile.FRONT_APPROACH_EDGE.z()
        );
        for (int step = 1; step <= steps; step++) {
            int targetY = edge.m_123342_() - step;
            for (int sideOffset = -LodgePlacementProfile.FRONT_APPROACH_HALF_WIDTH;
                    sideOffset <= LodgePlacementProfile.FRONT_APPROACH_HALF_WIDTH; sideOffset++) {
                int x = edge.m_123341_() - step;
                int z = edge.m_123343_() + sideOffset;
                int surfaceY = surfaceY(level, x, z);
                if (surfaceY > targetY) {
                    BlockPos obstruction = new BlockPos(x, surfaceY, z);
                    return ApproachPreflightResult.failure(
                            PlacementStatus.APPROACH_OBSTRUCTED,
                            obstruction,
                            blockId(level.m_8055_(obstruction)),
                            steps
                    );
                }
                // The start is clamped to targetY so the step position itself is always checked,
                // including when the surface lies exactly at the step and would be overwritten.
                // Example: surface 65, target 68 checks 66, 67 and 68; surface 68 checks only 68.
                for (int y = Math.min(surfaceY + 1, targetY); y <= targetY; y++) {
                    BlockPos fill = new BlockPos(x, y, z);
                    BlockState existing = level.m_8055_(fill);
                    if (!isSafeApproachFillReplacement(level, fill, existing)) {
                        return ApproachPreflightResult.failure(
                                PlacementStatus.APPROACH_OBSTRUCTED,
                                fill,
                                blockId(existing),
                                steps
                        );
                    }
                }
                for (int y = targetY + 1; y <= targetY + 2; y++) {
                    BlockPos head = new BlockPos(x, y, z);
                    BlockState existing = level.m_8055_(head);
                    if (!isSafeApproachHeadReplacement(level, head, existing)) {
                        return ApproachPreflightResult.failure(
                                PlacementStatus.APPROACH_OBSTRUCTED,
                                head,
                                blockId(existing),
                                steps
                        );
                    }
                }
            }
        }
        return ApproachPreflightResult.success(steps);
    }

    /**
     * Stricter than the wing check: a block entity or any fluid rules a position out first, and
     * one of the wing's five block tags is not accepted here.
     */
    private static boolean isSafeApproachFillReplacement(ServerLevel level, BlockPos position, BlockState state) {
        if (level.m_7702_(position) != null || !state.m_60819_().m_76178_()) {
            return false;
        }
        return state.m_60795_()
                || state.m_247087_()
                || state.m_204336_(BlockTags.f_144274_)
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_204336_(BlockTags.f_13029_)
                || state.m_204336_(BlockTags.f_13035_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50129_)
                || state.m_60713_(Blocks.f_220864_)
                || state.m_60713_(Blocks.f_50125_)
                || state.m_60713_(Blocks.f_50127_);
    }

    /**
     * The narrowest check, for the two positions above each step: no block entity, no fluid, and
     * then only two state tests, one block tag, or the two blocks that are also in
     * FROZEN_SURFACES.
     */
    private static boolean isSafeApproachHeadReplacement(ServerLevel level, BlockPos position, BlockState state) {
        return level.m_7702_(position) == null
                && state.m_60819_().m_76178_()
                && (state.m_60795_()
                || state.m_247087_()
                || state.m_204336_(BlockTags.f_13035_)
                || state.m_60713_(Blocks.f_50125_)
                || state.m_60713_(Blocks.f_50127_));
    }

    /**
     * Returns the y of the topmost block counted by the MOTION_BLOCKING_NO_LEAVES heightmap, one
     * below the height it reports, so leaves don't count as ground. The chunk is requested first
     * so the height comes from a loaded chunk.
     */
    private static int surfaceY(ServerLevel level, int x, int z) {
        level.m_6325_(x >> 4, z >> 4);
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
    }

    private static boolean isUsableSurface(ServerLevel level, BlockPos surface) {
        // A surface must be more than two blocks above the level's lower limit, hold no fluid, and
        // not be one of FROZEN_SURFACES.
        return surface.m_123342_() > level.m_141937_() + 2
                && level.m_6425_(surface).m_76178_()
                && !FROZEN_SURFACES.contains(level.m_8055_(surface).m_60734_());
    }

    /**
     * Registry id string of the state's block, used in obstruction reports.
     */
    private static String blockId(BlockState state) {
        return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
    }

    /**
     * Only the wide layout is accepted; callers report any other size as TEMPLATE_MISSING.
     */
    private static boolean isCurrentTemplateSize(Vec3i size) {
        LodgePlacementProfile.Dimensions expected = LodgePlacementProfile.WIDE_DIMENSIONS;
        return size.equals(new Vec3i(expected.width(), expected.height(), expected.depth()));
    }

    /**
     * Raises the ground under the whole footprint to one below the origin, filling each column
     * from just above its surface. Example: origin y 66 and surface 63 fill 64 and 65; a surface
     * at 65 or above fills nothing, and anything at or above the origin is then removed by
     * clearVolume.
     */
    private static void prepareFoundation(ServerLevel level, BlockPos origin, Vec3i size) {
        int structureFloorY = origin.m_123342_() - 1;
        for (int x = origin.m_123341_(); x < origin.m_123341_() + size.m_123341_(); x++) {
            for (int z = origin.m_123343_(); z < origin.m_123343_() + size.m_123343_(); z++) {
                int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                for (int y = surfaceY + 1; y <= structureFloorY; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50493_.m_49966_(), BLOCK_UPDATE_FLAGS);
                }
            }
        }
    }

    /**
     * Overwrites every position in the box from origin to origin plus size minus one on each axis,
     * inclusive, with one state.
     */
    private static void clearVolume(ServerLevel level, BlockPos origin, Vec3i size) {
        BlockPos.m_121940_(origin, origin.m_7918_(size.m_123341_() - 1, size.m_123342_() - 1, size.m_123343_() - 1))
                .forEach(position -> level.m_7731_(position, Blocks.f_50016_.m_49966_(), BLOCK_UPDATE_FLAGS));
    }

    /**
     * Scans the same inclusive box and replaces only positions holding one specific block type,
     * leaving the rest of the placed template untouched.
     */
    private static void removeStructureBlocks(ServerLevel level, BlockPos origin, Vec3i size) {
        BlockPos.m_121940_(origin, origin.m_7918_(size.m_123341_() - 1, size.m_123342_() - 1, size.m_123343_() - 1))
                .forEach(position -> {
                    if (level.m_8055_(position).m_60713_(Blocks.f_50677_)) {
                        level.m_7731_(position, Blocks.f_50016_.m_49966_(), BLOCK_UPDATE_FLAGS);
                    }
                });
    }

    /**
     * SITE_FOUND comes only from findSite; PLACED marks both a finished placement and a passed
     * preflight.
     */
    public enum PlacementStatus {
        SITE_FOUND,
        PLACED,
        TEMPLATE_MISSING,
        NO_SITE,
        PLACEMENT_FAILED,
        NPC_MARKERS_MISSING,
        WING_OBSTRUCTED,
        APPROACH_OBSTRUCTED,
        APPROACH_TERRAIN_UNREACHABLE
    }

    /**
     * origin is the lodge anchor passed in, or null when findAndPlace's search failed.
     */
    public record PlacementResult(PlacementStatus status, BlockPos origin) {

        public boolean successful() {
            return status == PlacementStatus.PLACED;
        }

        private static PlacementResult success(BlockPos origin) {
            return new PlacementResult(PlacementStatus.PLACED, origin.m_7949_());
        }

        /**
         * A null origin stays null instead of being converted.
         */
        private static PlacementResult failure(PlacementStatus status, BlockPos origin) {
            return new PlacementResult(status, origin == null ? null : origin.m_7949_());
        }
    }

    /**
     * Returned by findSite; origin is the lodge anchor, already shifted from the template corner,
     * or null when no site was found or the template was rejected.
     */
    public record SiteSearchResult(PlacementStatus status, BlockPos origin) {

        public boolean successful() {
            return status == PlacementStatus.SITE_FOUND && origin != null;
        }
    }

    /**
     * The factories store an empty string rather than null for obstructionBlock, and a null
     * position when the template was rejected.
     */
    public record WingPreflightResult(PlacementStatus status, BlockPos obstructionPos, String obstructionBlock) {

        /**
         * A passed preflight is signalled by the PLACED status, reused from placement.
         */
        public boolean clear() {
            return status == PlacementStatus.PLACED;
        }

        private static WingPreflightResult success() {
            return new WingPreflightResult(PlacementStatus.PLACED, null, "");
        }

        private static WingPreflightResult failure(
                PlacementStatus status,
                BlockPos obstructionPos,
                String obstructionBlock
        ) {
            return new WingPreflightResult(
                    status,
                    obstructionPos == null ? null : obstructionPos.m_7949_(),
                    obstructionBlock == null ? "" : obstructionBlock
            );
        }
    }

    /**
     * On success steps is the stair length that placeFrontApproach can take; on failure it is 0
     * from the outward scan or the requested count from the detailed check.
     */
    public record ApproachPreflightResult(PlacementStatus status, BlockPos obstructionPos,
                                          String obstructionBlock, int steps) {

        public boolean clear() {
            return status == PlacementStatus.PLACED;
        }

        private static ApproachPreflightResult success(int steps) {
            return new ApproachPreflightResult(PlacementStatus.PLACED, null, "", steps);
        }

        private static ApproachPreflightResult failure(
                PlacementStatus status,
                BlockPos obstructionPos,
                String obstructionBlock,
                int steps
        ) {
            return new ApproachPreflightResult(
                    status,
                    obstructionPos == null ? null : obstructionPos.m_7949_(),
                    obstructionBlock == null ? "" : obstructionBlock,
                    steps
            );
        }
    }
}
