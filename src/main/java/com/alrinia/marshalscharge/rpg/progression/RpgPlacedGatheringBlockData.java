/*
 * Keeps a persistent set of block positions marked as player-placed, each stored as a dimension id
 * plus a packed position long, up to one million entries. markPlaced adds positions and
 * consumePlaced removes them, and isPlaced looks them up. When the set is full, a new position is
 * refused and the saturated flag is set. Nothing in this class clears that flag, so
 * miningCreditSafe stays false from then on, even after the flag has been saved and loaded again.
 * get fetches the shared instance through the server, using load for saved data and the
 * constructor when none exists.
 */
package com.alrinia.marshalscharge.rpg.progression;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-wide record of player-placed gathering block positions, keyed by dimension. */
public final class RpgPlacedGatheringBlockData extends SavedData {
    static final String DATA_NAME = "marshals_charge_placed_gathering_blocks";
    private static final String ENTRIES = "Entries";
    private static final String DIMENSION = "Dimension";
    private static final String POSITION = "Position";
    private static final String SATURATED = "Saturated";
    /**
     * Bounds the set both at runtime and while loading, so a large save cannot grow it without
     * limit.
     */
    private static final int MAX_ENTRIES = 1_000_000;

    private final Set<PlacedBlock> placedBlocks = new HashSet<>();
    private boolean saturated;

    public static RpgPlacedGatheringBlockData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                RpgPlacedGatheringBlockData::load,
                RpgPlacedGatheringBlockData::new,
                DATA_NAME
        );
    }

    public static RpgPlacedGatheringBlockData load(CompoundTag tag) {
        RpgPlacedGatheringBlockData data = new RpgPlacedGatheringBlockData();
        data.saturated = tag.m_128471_(SATURATED);
        ListTag entries = tag.m_128437_(ENTRIES, Tag.TAG_COMPOUND);
        // Loading stops once the cap is reached, and extra saved entries are dropped.
        for (int index = 0; index < entries.size() && data.placedBlocks.size() < MAX_ENTRIES; index++) {
            CompoundTag entry = entries.m_128728_(index);
            ResourceLocation dimension = ResourceLocation.m_135820_(entry.m_128461_(DIMENSION));
            // Entries whose dimension string does not parse, or that have no long position, are
            // skipped rather than failing the whole load.
            if (dimension != null && entry.m_128425_(POSITION, Tag.TAG_LONG)) {
                data.placedBlocks.add(new PlacedBlock(dimension, entry.m_128454_(POSITION)));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();
        // Sorting by PlacedBlock's order writes the same set in the same entry order each save,
        // whatever order the HashSet iterates in.
        placedBlocks.stream().sorted().forEach(placed -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_(DIMENSION, placed.dimension().toString());
            entry.m_128356_(POSITION, placed.position());
            entries.add(entry);
        });
        tag.m_128365_(ENTRIES, entries);
        tag.m_128379_(SATURATED, saturated);
        return tag;
    }

    public boolean markPlaced(ServerLevel level, BlockPos position) {
        return markPlaced(level.m_46472_().m_135782_(), position);
    }

    boolean markPlaced(ResourceLocation dimension, BlockPos position) {
        PlacedBlock placed = key(dimension, position);
        // A position that is already tracked returns true without touching the saturated flag,
        // even when the set is full.
        if (placedBlocks.contains(placed)) {
            return true;
        }
        // Returns false only for a new position while the set is full, and flags saturation so
        // that later mining credit is refused.
        if (placedBlocks.size() >= MAX_ENTRIES) {
            saturated = true;
            m_77762_();
            return false;
        }
        boolean changed = placedBlocks.add(placed);
        if (changed) {
            m_77762_();
        }
        return true;
    }

    public boolean consumePlaced(ServerLevel level, BlockPos position) {
        return consumePlaced(level.m_46472_().m_135782_(), position);
    }

    boolean consumePlaced(ResourceLocation dimension, BlockPos position) {
        // Returns true only when the position was tracked, so each placed block can be consumed
        // once.
        boolean removed = placedBlocks.remove(key(dimension, position));
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    public boolean isPlaced(ServerLevel level, BlockPos position) {
        return placedBlocks.contains(key(level, position));
    }

    /**
     * Once the tracker has been saturated it can no longer tell whether a block was placed,
     * so mining credit is no longer considered safe.
     */
    public boolean miningCreditSafe() {
        // Negated so that callers ask whether credit is allowed; the flag itself records that the
        // cap was reached.
        return !saturated;
    }

    int size() {
        return placedBlocks.size();
    }

    private static PlacedBlock key(ServerLevel level, BlockPos position) {
        return key(level.m_46472_().m_135782_(), position);
    }

    private static PlacedBlock key(ResourceLocation dimension, BlockPos position) {
        // Packs the position into a single long, so equal coordinates in the same dimension map to
        // the same set entry.
        return new PlacedBlock(dimension, position.m_121878_());
    }

    private record PlacedBlock(ResourceLocation dimension, long position)
            implements Comparable<PlacedBlock> {
        private PlacedBlock {
            Objects.requireNonNull(dimension, "dimension");
        }

        @Override
        public int compareTo(PlacedBlock other) {
            // Orders by dimension id first and then by packed position, which gives the save its
            // fixed sort order.
            int dimensionOrder = dimension.compareTo(other.dimension);
            return dimensionOrder != 0 ? dimensionOrder : Long.compare(position, other.position);
        }
    }
}
