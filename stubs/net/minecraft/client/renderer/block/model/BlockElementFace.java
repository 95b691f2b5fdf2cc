// Stand-in for Minecraft's BlockElementFace: one face of a model element.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BlockElementFace {
    private final int tintIndex;
    private final BlockFaceUV uv;

    /**
     * Drops cullForDirection and texture, which the game keeps.
     */
    public BlockElementFace(Direction cullForDirection, int tintIndex, String texture, BlockFaceUV uv) {
        this.tintIndex = tintIndex;
        this.uv = uv;
    }

    public int tintIndex() {
        return tintIndex;
    }

    public BlockFaceUV uv() {
        return uv;
    }
}
