/*
 * Decides whether a player is close enough to the Lodge front door, meaning within 12 blocks by
 * straight-line distance, radius included. The door position is the wide template origin plus the
 * FRONT_DOOR offset, which works out to the anchor plus (10, 2, 7).
 */
package com.alrinia.marshalscharge.content.structure;

import java.util.Objects;

import net.minecraft.core.BlockPos;

public final class LodgeFrontArrivalPolicy {
    public static final int ARRIVAL_RADIUS = 12;

    private LodgeFrontArrivalPolicy() {
    }

    public static boolean contains(BlockPos lodgeAnchor, BlockPos playerPosition) {
        Objects.requireNonNull(lodgeAnchor, "lodgeAnchor");
        Objects.requireNonNull(playerPosition, "playerPosition");
        BlockPos door = LodgePlacementProfile.wideTemplateOrigin(lodgeAnchor).m_7918_(
                LodgePlacementProfile.FRONT_DOOR.x(),
                LodgePlacementProfile.FRONT_DOOR.y(),
                LodgePlacementProfile.FRONT_DOOR.z());
        // The differences are widened to long before squaring. Example: with the anchor at (0, 64,
        // 0) the door is (10, 66, 7); a player at (10, 66, 19) gives 144 <= 144, which counts as
        // arrived.
        long dx = playerPosition.m_123341_() - door.m_123341_();
        long dy = playerPosition.m_123342_() - door.m_123342_();
        long dz = playerPosition.m_123343_() - door.m_123343_();
        // Squared distance from the front door against the squared arrival radius.
        return dx * dx + dy * dy + dz * dz <= ARRIVAL_RADIUS * ARRIVAL_RADIUS;
    }
}
