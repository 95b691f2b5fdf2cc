// Stand-in for Minecraft's BlockElement: a box of a block or item model, in 0..16 model units.
package net.minecraft.client.renderer.block.model;

import java.util.Map;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

public class BlockElement {
    private final Vector3f from;
    private final Vector3f to;
    private final boolean shade;

    /**
     * Drops faces and rotation, which the game's BlockElement keeps.
     */
    public BlockElement(Vector3f from, Vector3f to, Map<Direction, BlockElementFace> faces,
            BlockElementRotation rotation, boolean shade) {
        this.from = from;
        this.to = to;
        this.shade = shade;
    }

    public Vector3f from() {
        return from;
    }

    public Vector3f to() {
        return to;
    }

    public boolean shade() {
        return shade;
    }
}
