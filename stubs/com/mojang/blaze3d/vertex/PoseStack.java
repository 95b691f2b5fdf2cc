// Stand-in for blaze3d's PoseStack: a stack of real JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** push: the new top starts as a copy of the current one. */
    public void m_85836_() {
        Pose top = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /** pop. */
    public void m_85849_() {
        // Real PoseStack has no such check and lets the last pose be popped.
        if (poses.size() == 1) {
            throw new IllegalStateException("PoseStack underflow");
        }
        poses.removeLast();
    }

    /** last: the current pose. */
    public Pose m_85850_() {
        return poses.getLast();
    }

    public void m_252880_(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    /** scale: normals take the inverse scale, so a mirrored axis flips them and they stay unit length. */
    public void m_85841_(float x, float y, float z) {
        Pose top = poses.getLast();
        top.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) {
                top.normal.scale(-1.0F);
            }
            return;
        }
        float inverseX = 1.0F / x;
        float inverseY = 1.0F / y;
        float inverseZ = 1.0F / z;
        // Real PoseStack uses a fast approximate inverse cube root here, so its normals differ
        // slightly.
        float length = (float) Math.cbrt(Math.abs(inverseX * inverseY * inverseZ));
        top.normal.scale(inverseX / length, inverseY / length, inverseZ / length);
    }

    /** mulPose. */
    public void m_252781_(Quaternionf rotation) {
        Pose top = poses.getLast();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    /** mulPoseMatrix. */
    public void m_252931_(Matrix4f matrix) {
        Pose top = poses.getLast();
        top.pose.mul(matrix);
        // Real mulPoseMatrix leaves the normal matrix unchanged.
        top.normal.mul(new Matrix3f(matrix).invert().transpose());
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
