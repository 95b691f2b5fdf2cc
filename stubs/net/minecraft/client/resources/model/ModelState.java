// Stand-in for Minecraft's ModelState: the rotation a model is baked with.
package net.minecraft.client.resources.model;

import org.joml.Matrix4f;

public interface ModelState {

    /** The rotation about the block centre, as a matrix. */
    Matrix4f rotation();
}
