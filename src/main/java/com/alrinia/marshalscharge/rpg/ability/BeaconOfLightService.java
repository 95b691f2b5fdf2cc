/*
 * Places light blocks for players and restores each block's prior state once its last contributor
 * leaves. Two static maps share the state: one maps each player to the cell they light, the other
 * maps each cell to its saved original state and per-player brightness. refresh moves a player
 * between cells, releasing the old cell before acquiring the new one, and apply rewrites the block
 * from the owner map. Both maps are plain static HashMaps with no locking, so every call is
 * expected on the server thread. clearAll resets everything and restores the blocks that still
 * hold light.
 */
package com.alrinia.marshalscharge.rpg.ability;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Owns representable, restorable beacon-light blocks and reconciles multiple players who enter the
 * same block. The strongest contributor defines the visible light level.
 */
public final class BeaconOfLightService {
    /**
     * Upper bound for the light level property; refresh clamps requested brightness into 1 to 15.
     */
    private static final int MAX_LIGHT_LEVEL = 15;

    /** Owner -> the light cell it currently contributes to. */
    private static final Map<UUID, LightKey> OWNER_LOCATIONS = new HashMap<>();
    /** Light key -> original block state and owner contributions. */
    private static final Map<LightKey, LightCell> CELLS = new HashMap<>();

    private BeaconOfLightService() {
    }

    /**
     * Returns true when the player holds a cell after the call. It returns false when no candidate
     * position qualifies, which also releases any cell the player held, or when acquire refuses
     * the chosen position.
     */
    public static boolean refresh(ServerPlayer player, int brightness) {
        // For example, 0 becomes 1 and 20 becomes 15.
        int clampedBrightness = Math.max(1, Math.min(MAX_LIGHT_LEVEL, brightness));
        LightKey desired = findPlacement(player).orElse(null);
        LightKey current = OWNER_LOCATIONS.get(player.m_20148_());
        if (desired == null) {
            release(player.m_20148_(), player.m_20194_());
            return false;
        }

        // Staying in the same cell only updates this player's contribution and rewrites the block
        // if the highest brightness changed.
        if (desired.equals(current)) {
            LightCell cell = CELLS.get(desired);
            if (cell != null && player.m_284548_().m_8055_(desired.position()).m_60713_(Blocks.f_152480_)) {
                cell.owners().put(player.m_20148_(), clampedBrightness);
                apply(player.m_284548_(), desired.position(), cell);
                return true;
            }
            // The light block is gone or was replaced; drop the stale ownership and recreate it.
            forgetOwner(player.m_20148_(), desired);
        } else if (current != null) {
            // Moving to another cell restores the previously held cell first.
            release(player.m_20148_(), player.m_20194_());
        }
        return acquire(player, desired, clampedBrightness);
    }

    public static void release(ServerPlayer player) {
        release(player.m_20148_(), player.m_20194_());
    }

    /**
     * Uses flag 3 for each restore and only restores a position that still holds the light block,
     * so unrelated blocks placed there are kept.
     */
    public static void clearAll(MinecraftServer server) {
        CELLS.forEach((key, cell) -> {
            ServerLevel level = server.m_129880_(key.dimension());
            if (level != null && level.m_8055_(key.position()).m_60713_(Blocks.f_152480_)) {
                level.m_7731_(key.position(), cell.originalState(), 3);
            }
        });
        OWNER_LOCATIONS.clear();
        CELLS.clear();
    }

    public static Optional<BlockPos> lightPosition(UUID ownerId) {
        LightKey key = OWNER_LOCATIONS.get(ownerId);
        return key == null ? Optional.empty() : Optional.of(key.position());
    }

    /**
     * Returns the first candidate that is already a tracked cell or whose state passes m_60795_.
     * Checking CELLS first lets a second player join a position another player has already lit.
     */
    private static Optional<LightKey> findPlacement(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos feet = player.m_20183_();
        BlockPos head = feet.m_7494_();
        // Prefer the head block, then the feet, the block above the head and the four sides of the head.
        List<BlockPos> candidates = List.of(head, feet, head.m_7494_(),
                head.m_121945_(Direction.NORTH), head.m_121945_(Direction.SOUTH),
                head.m_121945_(Direction.WEST), head.m_121945_(Direction.EAST));
        for (BlockPos position : candidates) {
            // The key combines the level's dimension key with the position's m_7949_ form, and
            // these two fields are all that LightKey equality compares.
            LightKey key = new LightKey(level.m_46472_(), position.m_7949_());
            if (CELLS.containsKey(key) || level.m_8055_(position).m_60795_()) {
                return Optional.of(key);
            }
        }
        return Optional.empty();
    }

    /**
     * A new cell saves the state found at the position before any light is written, and that saved
     * state is what release writes back. A position whose state fails m_60795_ is refused.
     */
    private static boolean acquire(ServerPlayer player, LightKey key, int brightness) {
        ServerLevel level = player.m_284548_();
        LightCell cell = CELLS.get(key);
        if (cell == null) {
            BlockState original = level.m_8055_(key.position());
            if (!original.m_60795_()) {
                return false;
            }
            cell = new LightCell(original, new LinkedHashMap<>());
            CELLS.put(key, cell);
        } else if (!level.m_8055_(key.position()).m_60713_(Blocks.f_152480_)) {
            // A shared cell is joined only while its position still holds a light block.
            return false;
        }
        // Owner and location are recorded before apply, so the new brightness takes part in the
        // maximum.
        cell.owners().put(player.m_20148_(), brightness);
        OWNER_LOCATIONS.put(player.m_20148_(), key);
        apply(level, key.position(), cell);
        return true;
    }

    /**
     * With a null server, only the maps are updated and no block changes. When the last owner
     * leaves, the cell is dropped and its original state is restored if the light block still
     * stands. Otherwise the block is recomputed from the remaining owners.
     */
    private static void release(UUID ownerId, MinecraftServer server) {
        LightKey key = OWNER_LOCATIONS.remove(ownerId);
        if (key == null) {
            return;
        }
        LightCell cell = CELLS.get(key);
        if (cell == null) {
            return;
        }
        cell.owners().remove(ownerId);
        ServerLevel level = server == null ? null : server.m_129880_(key.dimension());
        if (cell.owners().isEmpty()) {
            CELLS.remove(key);
            if (level != null && level.m_8055_(key.position()).m_60713_(Blocks.f_152480_)) {
                level.m_7731_(key.position(), cell.originalState(), 3);
            }
            return;
        }
        if (level != null && level.m_8055_(key.position()).m_60713_(Blocks.f_152480_)) {
            apply(level, key.position(), cell);
        }
    }

    /**
     * Unlike release, this never touches the world; it removes the owner and drops the cell once
     * it has no owners.
     */
    private static void forgetOwner(UUID ownerId, LightKey key) {
        OWNER_LOCATIONS.remove(ownerId);
        LightCell cell = CELLS.get(key);
        if (cell == null) {
            return;
        }
        cell.owners().remove(ownerId);
        if (cell.owners().isEmpty()) {
            CELLS.remove(key);
        }
    }

    /**
     * The level is the highest remaining contribution, falling back to 1 for an empty owner map;
     * for example, owners at 7 and 12 give 12. The block is written only when it differs, which
     * avoids a world update on every tick.
     */
    private static void apply(ServerLevel level, BlockPos position, LightCell cell) {
        int brightness = cell.owners().values().stream().mapToInt(Integer::intValue).max()
                .orElse(1);
        BlockState desired = Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, brightness);
        if (!desired.equals(level.m_8055_(position))) {
            level.m_7731_(position, desired, 3);
        }
    }

    private record LightKey(ResourceKey<Level> dimension, BlockPos position) {
    }

    private record LightCell(BlockState originalState, Map<UUID, Integer> owners) {
    }
}
