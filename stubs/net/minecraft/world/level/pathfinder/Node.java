// Stand-in for Minecraft's Node: one block position on a path.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    public final int f_77271_;
    public final int f_77272_;
    public final int f_77273_;

    public Node(int x, int y, int z) {
        this.f_77271_ = x;
        this.f_77272_ = y;
        this.f_77273_ = z;
    }

    /** asBlockPos */
    public BlockPos m_77288_() {
        return new BlockPos(f_77271_, f_77272_, f_77273_);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Node that && f_77271_ == that.f_77271_ && f_77272_ == that.f_77272_ && f_77273_ == that.f_77273_;
    }

    @Override
    public int hashCode() {
        // Combines the coordinates with the multiplier 31, while Minecraft's Node hashes a
        // bit-packed form of its coordinates, so hash values differ from the game's.
        return (f_77272_ * 31 + f_77273_) * 31 + f_77271_;
    }
}
