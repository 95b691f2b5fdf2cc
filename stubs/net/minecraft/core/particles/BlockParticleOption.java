// Stand-in for Minecraft's BlockParticleOption: a particle showing a block state's texture (block crumbs).
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "block " + state;
    }
}
