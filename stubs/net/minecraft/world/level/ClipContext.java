// Stand-in for Minecraft's ClipContext: a ray from one point to another and which block shapes stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    /** Fluids never stop the ray ({@link Fluid#NONE} is the only mode); the entity is the one casting it. */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        // The entity is dropped here, while the game keeps a collision context built from it.
        this.from = from;
        this.to = to;
        this.block = block;
    }

    Vec3 from() {
        return from;
    }

    Vec3 to() {
        return to;
    }

    Block blockMode() {
        return block;
    }

    /** Which block shape the ray tests: the collision box or the selection outline. */
    public static enum Block {
        COLLIDER,
        OUTLINE
    }

    public static enum Fluid {
        NONE
    }
}
