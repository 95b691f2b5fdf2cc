// Stand-in for Epic Fight's VanillaModelTransformer: bakes a humanoid model's visible cubes into a rigidly skinned mesh.
package yesman.epicfight.api.client.model.transformer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

import yesman.epicfight.api.client.model.MeshPartDefinition;
import yesman.epicfight.api.client.model.SingleGroupVertexBuilder;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.utils.math.Vec2f;
import yesman.epicfight.api.utils.math.Vec3f;

public class VanillaModelTransformer {
    private static final int THIGH_R = 1;
    private static final int THIGH_L = 4;
    private static final int TORSO = 7;
    private static final int CHEST = 8;
    private static final int HEAD = 9;
    private static final int ARM_R = 11;
    private static final int ARM_L = 16;
    /** Height, in blocks above the feet, where the body's vertices pass from the torso to the chest joint. */
    private static final float CHEST_FROM_HEIGHT = 1.125F;

    /**
     * Each visible part is drawn into the armature's space (turned to face +z, feet at 0) and each of
     * its vertices bound wholly to one joint; the body is split between torso and chest by height.
     */
    public SkinnedMesh transformArmorModel(HumanoidModel<?> model) {
        List<SingleGroupVertexBuilder> vertices = new ArrayList<>();
        Map<MeshPartDefinition, IntList> parts = new LinkedHashMap<>();
        addPart(parts, vertices, "head", model.f_102808_, height -> HEAD);
        addPart(parts, vertices, "hat", model.f_102809_, height -> HEAD);
        addPart(parts, vertices, "body", model.f_102810_, height -> height >= CHEST_FROM_HEIGHT ? CHEST : TORSO);
        addPart(parts, vertices, "right_arm", model.f_102811_, height -> ARM_R);
        addPart(parts, vertices, "left_arm", model.f_102812_, height -> ARM_L);
        addPart(parts, vertices, "right_leg", model.f_102813_, height -> THIGH_R);
        addPart(parts, vertices, "left_leg", model.f_102814_, height -> THIGH_L);
        return SingleGroupVertexBuilder.loadVertexInformation(vertices, parts);
    }

    private static void addPart(Map<MeshPartDefinition, IntList> parts, List<SingleGroupVertexBuilder> vertices,
            String name, ModelPart part, HeightToJoint joint) {
        PoseStack poseStack = new PoseStack();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        poseStack.m_252880_(0.0F, -1.5F, 0.0F);
        IntList indices = new IntArrayList();
        part.m_104301_(poseStack, new Collector(vertices, indices, joint), 0, 0);
        if (!indices.isEmpty()) {
            parts.put(VanillaMeshPartDefinition.of(name), indices);
        }
    }

    @FunctionalInterface
    private interface HeightToJoint {
        int joint(float height);
    }

    /** Takes position, uv and normal; every four vertices make a quad, split into two triangles. */
    private static final class Collector implements VertexConsumer {
        private final List<SingleGroupVertexBuilder> vertices;
        private final IntList indices;
        private final HeightToJoint joint;
        private final int first;
        private float x;
        private float y;
        private float z;
        private float u;
        private float v;
        private float normalX;
        private float normalY;
        private float normalZ;

        private Collector(List<SingleGroupVertexBuilder> vertices, IntList indices, HeightToJoint joint) {
            this.vertices = vertices;
            this.indices = indices;
            this.joint = joint;
            this.first = vertices.size();
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            this.x = (float) x;
            this.y = (float) y;
            this.z = (float) z;
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            this.normalX = x;
            this.normalY = y;
            this.normalZ = z;
            return this;
        }

        @Override
        public void m_5752_() {
            int index = vertices.size();
            vertices.add(new SingleGroupVertexBuilder()
                    .setPosition(new Vec3f(x, y, z))
                    .setNormal(new Vec3f(normalX, normalY, normalZ))
                    .setTextureCoordinate(new Vec2f(u, v))
                    .setEffectiveJointIDs(new Vec3f(joint.joint(y), 0.0F, 0.0F))
                    .setEffectiveJointWeights(new Vec3f(1.0F, 0.0F, 0.0F))
                    .setEffectiveJointNumber(1));
            if ((index - first + 1) % 4 == 0) {
                triangle(index - 3, index - 2, index);
                triangle(index, index - 2, index - 1);
            }
        }

        private void triangle(int a, int b, int c) {
            for (int corner : new int[] {a, b, c}) {
                indices.add(corner);
                indices.add(corner);
                indices.add(corner);
            }
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
        }

        @Override
        public void m_141991_() {
        }
    }

    public static class VanillaMeshPartDefinition extends MeshPartDefinition {

        private VanillaMeshPartDefinition(String partName) {
            super(partName);
        }

        public static VanillaMeshPartDefinition of(String partName) {
            return new VanillaMeshPartDefinition(partName);
        }
    }
}
