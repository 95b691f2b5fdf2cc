/*
 * Holds the parameters for a ring-based Lodge site search: a distance range, a ring spacing,
 * sampling densities, the allowed height spread, the footprint and the Thargus and Chandra marker
 * blocks. The constructor rejects values that would make the search empty or loop forever. Static
 * constants describe the wide layout, the front door and approach geometry, and the Dordrict and
 * Renwald markers. ringDistances and samplesAtDistance produce the search schedule, and
 * selectOriginY picks a base height from sampled terrain.
 */
package com.alrinia.marshalscharge.content.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;

/**
 * Immutable placement constants for the finite Lodge search and samples.
 */
public record LodgePlacementProfile(
        int minimumDistance,
        int maximumDistance,
        int ringStep,
        int minimumSamplesPerRing,
        int footprintSampleStep,
        int maximumHeightVariation,
        Dimensions dimensions,
        Marker thargusMarker,
        Marker chandraMarker
) {
    public static final int LEGACY_LAYOUT_VERSION = 1;
    public static final int CURRENT_LAYOUT_VERSION = 2;
    public static final int CURRENT_ACCESS_VERSION = 1;
    /**
     * The wide depth of 37 equals the legacy depth of 24 plus the wing depth of 13. The template
     * origin sits 13 blocks toward negative z from the anchor.
     */
    public static final Dimensions WIDE_DIMENSIONS = new Dimensions(20, 25, 37);
    public static final Offset WIDE_TEMPLATE_OFFSET = new Offset(0, 0, -13);
    public static final Dimensions WING_DIMENSIONS = new Dimensions(20, 25, 13);
    public static final Offset FRONT_APPROACH_EDGE = new Offset(0, 0, 20);
    /**
     * Measured from the wide template origin, not from the anchor, as LodgeFrontArrivalPolicy uses
     * it.
     */
    public static final Offset FRONT_DOOR = new Offset(10, 2, 20);
    public static final int FRONT_APPROACH_HALF_WIDTH = 1;
    public static final int FRONT_APPROACH_MAX_LENGTH = 12;
    public static final int FRONT_SITE_SAMPLE_DEPTH = 3;
    public static final int MAXIMUM_RISE_ABOVE_FRONT_APPROACH = 3;
    public static final Marker DORDRICT_MARKER = new Marker("minecraft:netherrack", new Offset(7, 1, -4));
    public static final Marker RENWALD_MARKER = new Marker("minecraft:emerald_block", new Offset(7, 1, -2));
    /**
     * With a minimum of 48, a maximum of 500 and a step of 48, the rings fall at 48, 96, …, 480.
     * That is ten rings, because 528 passes the maximum.
     */
    public static final LodgePlacementProfile LEGACY = new LodgePlacementProfile(
            48,
            500,
            48,
            8,
            5,
            7,
            new Dimensions(20, 25, 24),
            new Marker("minecraft:barrier", new Offset(12, 2, 13)),
            new Marker("minecraft:redstone_block", new Offset(14, 6, 7)));

    public LodgePlacementProfile(
            int minimumDistance,
            int maximumDistance,
            int ringStep,
            int minimumSamplesPerRing,
            int footprintSampleStep,
            int maximumHeightVariation,
            Dimensions dimensions,
            Marker thargusMarker,
            Marker chandraMarker) {
        // Enforces 0 <= min <= max, positive step and sample counts, a non-negative height
        // variation and non-null layout values. Any failure throws IllegalArgumentException.
        if (minimumDistance < 0 || maximumDistance < minimumDistance) {
            throw new IllegalArgumentException("distance range is invalid");
        }
        if (ringStep < 1 || minimumSamplesPerRing < 1 || footprintSampleStep < 1) {
            throw new IllegalArgumentException("sampling values must be positive");
        }
        if (maximumHeightVariation < 0) {
            throw new IllegalArgumentException("maximumHeightVariation must not be negative");
        }
        if (dimensions == null || thargusMarker == null || chandraMarker == null) {
            throw new IllegalArgumentException("layout values must not be null");
        }
        this.minimumDistance = minimumDistance;
        this.maximumDistance = maximumDistance;
        this.ringStep = ringStep;
        this.minimumSamplesPerRing = minimumSamplesPerRing;
        this.footprintSampleStep = footprintSampleStep;
        this.maximumHeightVariation = maximumHeightVariation;
        this.dimensions = dimensions;
        this.thargusMarker = thargusMarker;
        this.chandraMarker = chandraMarker;
    }

    /**
     * Never empty, because min <= max always admits the minimum distance. The maximum is included
     * only when the step lands on it exactly. The returned list cannot be modified.
     */
    public List<Integer> ringDistances() {
        List<Integer> distances = new ArrayList<>();
        for (int distance = minimumDistance; distance <= maximumDistance; distance += ringStep) {
            distances.add(distance);
        }
        return List.copyOf(distances);
    }

    /**
     * Takes the ceiling of circumference / ringStep and raises it to at least
     * minimumSamplesPerRing. For LEGACY at distance 48, 2π·48/48 ≈ 6.28 gives 7, which is raised
     * to 8; at 480 it gives 63.
     */
    public int samplesAtDistance(int distance) {
        if (distance < minimumDistance || distance > maximumDistance) {
            throw new IllegalArgumentException("distance lies outside the search range");
        }
        int circumferenceSamples = (int) Math.ceil((2.0D * Math.PI * distance) / ringStep);
        return Math.max(minimumSamplesPerRing, circumferenceSamples);
    }

    public static BlockPos wideTemplateOrigin(BlockPos lodgeAnchor) {
        return lodgeAnchor.m_7918_(
                WIDE_TEMPLATE_OFFSET.x(),
                WIDE_TEMPLATE_OFFSET.y(),
                WIDE_TEMPLATE_OFFSET.z());
    }

    /**
     * The spread check always uses LEGACY's limit of 7, whatever the calling instance holds. For
     * an even count the upper median is used. Example: footprint 60–66 with entrances [63, 61, 64,
     * 62] sorts to 61, 62, 63, 64 and picks 63; 66 − 63 = 3 is allowed, so the result is 63. With
     * a maximum of 67 the rise is 4, so the result is empty.
     */
    static Optional<Integer> selectOriginY(int footprintMinimum, int footprintMaximum, List<Integer> entranceHeights) {
        if (entranceHeights == null || entranceHeights.isEmpty()
                || footprintMaximum - footprintMinimum > LEGACY.maximumHeightVariation()) {
            return Optional.empty();
        }

        List<Integer> ordered = new ArrayList<>(entranceHeights);
        Collections.sort(ordered);
        int entranceMedian = ordered.get(ordered.size() / 2);
        if (footprintMaximum - entranceMedian > MAXIMUM_RISE_ABOVE_FRONT_APPROACH) {
            return Optional.empty();
        }
        return Optional.of(entranceMedian);
    }

    /**
     * All three sizes must be at least 1, or construction throws.
     */
    public record Dimensions(int width, int height, int depth) {
        public Dimensions {
            if (width < 1 || height < 1 || depth < 1) {
                throw new IllegalArgumentException("structure dimensions must be positive");
            }
        }
    }

    public record Offset(int x, int y, int z) {
    }

    /**
     * A marker needs a non-blank block id and a non-null offset. A null, empty or whitespace-only
     * id throws.
     */
    public record Marker(String blockId, Offset offset) {
        public Marker {
            if (blockId == null || blockId.isBlank() || offset == null) {
                throw new IllegalArgumentException("marker values must not be blank");
            }
        }
    }
}
