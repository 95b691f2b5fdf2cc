// Stand-in for Minecraft's BlockElementFace: one face of a model element.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BlockElementFace {
    private final Direction cullForDirection;
    private final int tintIndex;
    private final String texture;
    private final BlockFaceUV uv;

    public BlockElementFace(Direction cullForDirection, int tintIndex, String texture, BlockFaceUV uv) {
        this.cullForDirection = cullForDirection;
        this.tintIndex = tintIndex;
        this.texture = texture;
        this.uv = uv;
    }

    public int tintIndex() {
        return tintIndex;
    }

    public BlockFaceUV uv() {
        return uv;
    }
}
