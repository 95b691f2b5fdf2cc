// Stand-in for Minecraft's BlockFaceUV: a face's u0, v0, u1, v1 (0..16) and its rotation in degrees.
package net.minecraft.client.renderer.block.model;

public class BlockFaceUV {
    final float[] uvs;
    final int rotation;

    public BlockFaceUV(float[] uvs, int rotation) {
        this.uvs = uvs;
        this.rotation = rotation;
    }

    public float[] uvs() {
        return uvs;
    }

    public int rotation() {
        return rotation;
    }
}
