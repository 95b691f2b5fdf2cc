// Stand-in for Forge's BlockSnapshot: a block position in a level with the state it held when captured.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;
    private final BlockState replacedBlock;

    private BlockSnapshot(Level level, BlockPos pos, BlockState replacedBlock) {
        this.level = level;
        this.pos = pos.m_7949_();
        this.replacedBlock = replacedBlock;
    }

    /**
     * Captures the state at the position now; placing a block afterwards changes only the current
     * block. The dimension is the level's own.
     */
    public static BlockSnapshot create(ResourceKey<Level> dimension, Level level, BlockPos pos) {
        // The dimension argument is ignored and no block entity data is captured, whereas Forge's
        // snapshot keeps both and can restore the block from them.
        return new BlockSnapshot(level, pos, level.m_8055_(pos));
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** The state captured when the snapshot was made. */
    public BlockState getReplacedBlock() {
        return replacedBlock;
    }

    /** The state at the position in the level now. */
    public BlockState getCurrentBlock() {
        return level.m_8055_(pos);
    }
}
