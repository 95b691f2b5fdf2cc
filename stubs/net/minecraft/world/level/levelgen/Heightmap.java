// Stand-in for Minecraft's Heightmap: which blocks count when a column's height is asked for.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {

    public static enum Types {
        /** Blocks that stop movement or hold fluid, except leaves. */
        MOTION_BLOCKING_NO_LEAVES(state -> (state.m_60734_().collisionHeight() > 0.0D || !state.m_60819_().m_76178_())
                && !state.m_204336_(BlockTags.f_13035_));

        /**
         * Leaves are excluded by tag here; Minecraft excludes them by block class.
         */
        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        /** Whether a block in this state counts as the column's top for this heightmap. */
        public boolean counts(BlockState state) {
            return counts.test(state);
        }
    }
}
