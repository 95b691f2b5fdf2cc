// Stand-in for Epic Fight's MathUtils: matrix helpers.
package yesman.epicfight.api.utils.math;

import com.mojang.blaze3d.vertex.PoseStack;

public class MathUtils {

    private MathUtils() {
    }

    /** Multiplies the pose stack's top by the matrix. */
    public static void mulStack(PoseStack poseStack, OpenMatrix4f matrix) {
        poseStack.m_252931_(matrix.toMatrix4f());
    }
}
