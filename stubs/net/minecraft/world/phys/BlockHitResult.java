// Stand-in for Minecraft's BlockHitResult: a ray stopped by a block, or a miss at the ray's end.
package net.minecraft.world.phys;

/**
 * Holds no block position or face, unlike the game's.
 */
public class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
