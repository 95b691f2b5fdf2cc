// Stand-in for Epic Fight's OpenMatrix4f: a mutable 4×4 transform, kept as a JOML matrix.
package yesman.epicfight.api.utils.math;

import org.joml.Matrix4f;

public class OpenMatrix4f {
    private final Matrix4f matrix;

    /** The identity. */
    public OpenMatrix4f() {
        this.matrix = new Matrix4f();
    }

    /** Scales this matrix's axes in place; returns this. */
    public OpenMatrix4f scale(Vec3f scale) {
        matrix.scale(scale.x, scale.y, scale.z);
        return this;
    }

    /** this = front × this, so front is applied after this; returns this. */
    public OpenMatrix4f mulFront(OpenMatrix4f front) {
        matrix.set(new Matrix4f(front.matrix).mul(matrix));
        return this;
    }

    /** A copy as a JOML matrix. */
    public Matrix4f toMatrix4f() {
        return new Matrix4f(matrix);
    }
}
