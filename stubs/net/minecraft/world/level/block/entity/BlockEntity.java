// Stand-in for Minecraft's BlockEntity: the extra object a level keeps at positions of blocks such as chests.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Nothing here saves or loads data as NBT, unlike Minecraft's block entities.
 */
public class BlockEntity {
    private final BlockPos position;
    private final BlockState state;

    public BlockEntity(BlockPos position, BlockState state) {
        this.position = position;
        this.state = state;
    }

    @Override
    public String toString() {
        return "BlockEntity{" + state + " at " + position.m_123344_() + "}";
    }
}
