// Stand-in for Minecraft's ModelPart: a posed part with its cubes and named children; rendering writes real cube vertices.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** storePose: the current position and rotation. */
    public PartPose m_171308_() {
        return PartPose.m_171423_(f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_);
    }

    /** getInitialPose. */
    public PartPose m_233566_() {
        return initialPose;
    }

    /** setInitialPose: only the pose resetPose returns to; the current pose is left as it is. */
    public void m_233560_(PartPose pose) {
        this.initialPose = pose;
    }

    /** resetPose. */
    public void m_233569_() {
        m_171322_(initialPose);
    }

    /** loadPose. */
    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_;
        f_104201_ = pose.f_171406_;
        f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_;
        f_104204_ = pose.f_171409_;
        f_104205_ = pose.f_171410_;
    }

    /** copyFrom: position and rotation of another part. */
    public void m_104315_(ModelPart other) {
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
    }

    /** hasChild. */
    public boolean m_233562_(String name) {
        return children.containsKey(name);
    }

    /** getChild: throws for a name the part does not have. */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** setPos. */
    public void m_104227_(float x, float y, float z) {
        f_104200_ = x;
        f_104201_ = y;
        f_104202_ = z;
    }

    /** translateAndRotate: pivot in pixels (1/16 block), then rotation about z, y, x. */
    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        m_104306_(poseStack, consumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** render: a hidden part draws neither its cubes nor its children. */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        if (!f_104207_ || cubes.isEmpty() && children.isEmpty()) {
            return;
        }
        poseStack.m_85836_();
        m_104299_(poseStack);
        PoseStack.Pose pose = poseStack.m_85850_();
        for (Cube cube : cubes) {
            cube.compile(pose, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    /** A box with its six faces laid out on the texture in the usual box-UV net. */
    public static final class Cube {
        private final Polygon[] polygons;

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            float minX = x - growX;
            float minY = y - growY;
            float minZ = z - growZ;
            float maxX = x + width + growX;
            float maxY = y + height + growY;
            float maxZ = z + depth + growZ;
            if (mirror) {
                float swap = maxX;
                maxX = minX;
                minX = swap;
            }
            Vector3f v000 = new Vector3f(minX, minY, minZ);
            Vector3f v100 = new Vector3f(maxX, minY, minZ);
            Vector3f v110 = new Vector3f(maxX, maxY, minZ);
            Vector3f v010 = new Vector3f(minX, maxY, minZ);
            Vector3f v001 = new Vector3f(minX, minY, maxZ);
            Vector3f v101 = new Vector3f(maxX, minY, maxZ);
            Vector3f v111 = new Vector3f(maxX, maxY, maxZ);
            Vector3f v011 = new Vector3f(minX, maxY, maxZ);
            float u0 = texU;
            float u1 = texU + depth;
            float u2 = texU + depth + width;
            float u3 = texU + depth + width + width;
            float u4 = texU + depth + width + depth;
            float u5 = texU + depth + width + depth + width;
            float v0 = texV;
            float v1 = texV + depth;
            float v2 = texV + depth + height;
            this.polygons = new Polygon[] {
                new Polygon(new Vector3f[] {v101, v001, v000, v100}, u1, v0, u2, v1, texWidth, texHeight, mirror, 0, -1, 0),
                new Polygon(new Vector3f[] {v110, v010, v011, v111}, u2, v1, u3, v0, texWidth, texHeight, mirror, 0, 1, 0),
                new Polygon(new Vector3f[] {v000, v001, v011, v010}, u0, v1, u1, v2, texWidth, texHeight, mirror, -1, 0, 0),
                new Polygon(new Vector3f[] {v100, v000, v010, v110}, u1, v1, u2, v2, texWidth, texHeight, mirror, 0, 0, -1),
                new Polygon(new Vector3f[] {v101, v100, v110, v111}, u2, v1, u4, v2, texWidth, texHeight, mirror, 1, 0, 0),
                new Polygon(new Vector3f[] {v001, v101, v111, v011}, u4, v1, u5, v2, texWidth, texHeight, mirror, 0, 0, 1)
            };
        }

        void compile(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                float red, float green, float blue, float alpha) {
            Matrix4f matrix = pose.m_252922_();
            Matrix3f normalMatrix = pose.m_252943_();
            for (Polygon polygon : polygons) {
                Vector3f normal = normalMatrix.transform(new Vector3f(polygon.normal));
                for (int i = 0; i < 4; i++) {
                    Vector3f corner = polygon.corners[i];
                    Vector4f position = matrix.transform(
                            new Vector4f(corner.x() / 16.0F, corner.y() / 16.0F, corner.z() / 16.0F, 1.0F));
                    consumer.m_5483_(position.x(), position.y(), position.z())
                            .m_85950_(red, green, blue, alpha)
                            .m_7421_(polygon.u[i], polygon.v[i])
                            .m_86008_(packedOverlay)
                            .m_85969_(packedLight)
                            .m_5601_(normal.x(), normal.y(), normal.z())
                            .m_5752_();
                }
            }
        }
    }

    private static final class Polygon {
        final Vector3f[] corners;
        final float[] u = new float[4];
        final float[] v = new float[4];
        final Vector3f normal;

        Polygon(Vector3f[] corners, float uStart, float vStart, float uEnd, float vEnd, float texWidth,
                float texHeight, boolean mirror, float normalX, float normalY, float normalZ) {
            this.corners = corners;
            float[] us = {uEnd, uStart, uStart, uEnd};
            float[] vs = {vStart, vStart, vEnd, vEnd};
            for (int i = 0; i < 4; i++) {
                u[i] = us[i] / texWidth;
                v[i] = vs[i] / texHeight;
            }
            // A mirrored face here only flips the normal's x. Minecraft's Polygon also reverses
            // the corner order, with their UVs, so mirrored faces here wind the opposite way from
            // Minecraft's.
            this.normal = new Vector3f(mirror ? -normalX : normalX, normalY, normalZ);
        }
    }
}
