// Stand-in for Minecraft's BlockModelRotation: whole-model rotations in 90° steps about x, then y.
package net.minecraft.client.resources.model;

import org.joml.Matrix4f;

public enum BlockModelRotation implements ModelState {
    /**
     * Only X0_Y0 exists here, unlike Minecraft, which has all sixteen rotations.
     */
    X0_Y0(0, 0);

    private final int xRotation;
    private final int yRotation;

    BlockModelRotation(int xRotation, int yRotation) {
        this.xRotation = xRotation;
        this.yRotation = yRotation;
    }

    @Override
    public Matrix4f rotation() {
        return new Matrix4f()
                .rotateY((float) Math.toRadians(-yRotation))
                .rotateX((float) Math.toRadians(-xRotation));
    }
}
