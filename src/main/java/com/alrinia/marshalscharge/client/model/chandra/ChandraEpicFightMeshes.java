/*
 * Turns Chandra's exported armor layers into Epic Fight skinned meshes. Plain pieces go through
 * the humanoid adapter and Epic Fight's vanilla transformer. The chest is built twice: first with
 * its three decoration children hidden, then by rendering just those children through a recording
 * vertex consumer that binds every vertex fully to one fixed joint. Each mesh is initialized
 * before it is returned.
 */
package com.alrinia.marshalscharge.client.model.chandra;

import com.alrinia.marshalscharge.client.model.ChandraArmorModelClient;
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
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.item.ArmorItem;

import org.joml.Quaternionf;

import yesman.epicfight.api.client.model.MeshPartDefinition;
import yesman.epicfight.api.client.model.SingleGroupVertexBuilder;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;
import yesman.epicfight.api.client.model.transformer.VanillaModelTransformer;
import yesman.epicfight.api.utils.math.Vec2f;
import yesman.epicfight.api.utils.math.Vec3f;

/** Builds Epic Fight meshes from Chandra's exported model layers. */
public final class ChandraEpicFightMeshes {

    /**
     * The transformer-baked chest without decorations, and the decorations bound to single joints;
     * both are already initialized.
     */
    public record ChestMeshes(SkinnedMesh uniform, SkinnedMesh rigidDecorations) {}

    /**
     * Child names of the body part; the two joint IDs are written straight into each decoration
     * vertex.
     */
    static final String BELT_BUCKLE = "cube_r1";
    static final String RIGHT_BREAST = "cube_r2";
    static final String LEFT_BREAST = "cube_r3";
    static final int TORSO_JOINT = 7;
    static final int CHEST_JOINT = 8;

    private ChandraEpicFightMeshes() {}

    public static SkinnedMesh armor(ArmorItem.Type type, ModelPart root) {
        HumanoidModel<?> model = ChandraArmorModelClient.adaptForEpicFight(type, root);
        SkinnedMesh mesh = HumanoidModelBaker.VANILLA_TRANSFORMER
                .transformArmorModel(model);
        mesh.initialize();
        return mesh;
    }

    /**
     * Splits the Chandra chest into a mesh baked by Epic Fight's transformer with
     * the decorations hidden, and a separate mesh in which the decorations are
     * bound rigidly to single joints.
     */
    public static ChestMeshes chest(ModelPart root) {
        HumanoidModel<?> model = ChandraArmorModelClient.adaptForEpicFight(
                ArmorItem.Type.CHESTPLATE, root);
        ModelPart body = model.f_102810_;
        List<ModelPart> decorations = decorationParts(body);
        // The same part objects are rendered again by rigidDecorations, and a hidden part would
        // emit no vertices there. Visibility is therefore restored in finally, even if the
        // transformer throws, and before the rigid mesh is built.
        decorations.forEach(part -> part.f_104207_ = false);
        SkinnedMesh uniform;
        try {
            uniform = HumanoidModelBaker.VANILLA_TRANSFORMER
                    .transformArmorModel(model);
        } finally {
            decorations.forEach(part -> part.f_104207_ = true);
        }
        SkinnedMesh rigidDecorations = rigidDecorations(body);
        uniform.initialize();
        rigidDecorations.initialize();
        return new ChestMeshes(uniform, rigidDecorations);
    }

    /**
     * Builds one mesh whose decoration quads are each bound wholly to one joint:
     * the belt buckle to the torso joint, the breast pieces to the chest joint.
     */
    static SkinnedMesh rigidDecorations(ModelPart body) {
        // The consumer appends one vertex per emitted corner and triangle indices per completed
        // quad into these two lists.
        List<SingleGroupVertexBuilder> vertices = new ArrayList<>();
        IntList indices = new IntArrayList();
        RigidVertexConsumer consumer = new RigidVertexConsumer(vertices, indices);
        PoseStack bodyPose = epicFightBodyPose(body.m_233566_());

        // The joint is sticky: both breast pieces pick up CHEST_JOINT from the one call, so the
        // next joint must be set before the part it applies to.
        consumer.joint(TORSO_JOINT);
        // Light and overlay are passed as zero; the consumer discards both.
        body.m_171324_(BELT_BUCKLE).m_104301_(bodyPose, consumer, 0, 0);
        consumer.joint(CHEST_JOINT);
        body.m_171324_(RIGHT_BREAST).m_104301_(bodyPose, consumer, 0, 0);
        body.m_171324_(LEFT_BREAST).m_104301_(bodyPose, consumer, 0, 0);

        MeshPartDefinition part = VanillaModelTransformer.VanillaMeshPartDefinition
                .of("chandra_rigid_chest_decorations");
        Map<MeshPartDefinition, IntList> parts = new LinkedHashMap<>();
        parts.put(part, indices);
        return SingleGroupVertexBuilder.loadVertexInformation(vertices, parts);
    }

    /**
     * Two 180-degree turns, a fixed shift of -1.5 in Y, then the body pose. Offsets are divided by
     * 16 to turn model pixels into blocks, so a body Y of 12 becomes 0.75.
     */
    private static PoseStack epicFightBodyPose(PartPose body) {
        PoseStack poseStack = new PoseStack();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        poseStack.m_252880_(0.0F, -1.5F, 0.0F);
        poseStack.m_252880_(body.f_171405_ / 16.0F, body.f_171406_ / 16.0F, body.f_171407_ / 16.0F);
        // JOML's rotationZYX takes the Z, Y and X angles in that order, so the pose's rotations
        // are passed reversed.
        poseStack.m_252781_(new Quaternionf().rotationZYX(
                body.f_171410_, body.f_171409_, body.f_171408_));
        return poseStack;
    }

    private static List<ModelPart> decorationParts(ModelPart body) {
        return List.of(
                body.m_171324_(BELT_BUCKLE),
                body.m_171324_(RIGHT_BREAST),
                body.m_171324_(LEFT_BREAST));
    }

    /**
     * Records the vertices a ModelPart emits as Epic Fight vertex builders; color, overlay and
     * light are ignored.
     */
    private static final class RigidVertexConsumer implements VertexConsumer {

        private final List<SingleGroupVertexBuilder> vertices;
        private final IntList indices;
        /**
         * Latest attributes, kept until the vertex is ended; joint is set through joint() and held
         * across vertices.
         */
        private double x;
        private double y;
        private double z;
        private float u;
        private float v;
        private float normalX;
        private float normalY;
        private float normalZ;
        private int joint;

        private RigidVertexConsumer(List<SingleGroupVertexBuilder> vertices,
                IntList indices) {
            this.vertices = vertices;
            this.indices = indices;
        }

        private void joint(int joint) {
            this.joint = joint;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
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
            normalX = x;
            normalY = y;
            normalZ = z;
            return this;
        }

        @Override
        public void m_5752_() {
            // The new vertex's index equals the list size before adding.
            int index = vertices.size();
            // Each vertex is bound to one joint with full weight; the remaining two joint slots
            // are zero.
            vertices.add(new SingleGroupVertexBuilder()
                    .setPosition(new Vec3f((float) x, (float) y, (float) z))
                    .setNormal(new Vec3f(normalX, normalY, normalZ))
                    .setTextureCoordinate(new Vec2f(u, v))
                    .setEffectiveJointIDs(new Vec3f(joint, 0.0F, 0.0F))
                    .setEffectiveJointWeights(new Vec3f(1.0F, 0.0F, 0.0F))
                    .setEffectiveJointNumber(1));
            // Each completed quad is split into two triangles.
            if ((index + 1) % 4 == 0) {
                // With vertices 0 to 3, index is 3, giving triangles 0,1,3 and 3,1,2.
                addTriangle(index - 3, index - 2, index);
                addTriangle(index, index - 2, index - 1);
            }
        }

        private void addTriangle(int first, int second, int third) {
            addVertexReference(first);
            addVertexReference(second);
            addVertexReference(third);
        }

        /**
         * Each corner is written as three copies of one vertex index, so every index slot for that
         * corner points at the same recorded vertex.
         */
        private void addVertexReference(int index) {
            indices.add(index);
            indices.add(index);
            indices.add(index);
        }

        /**
         * Default-color calls do nothing; colors are not recorded.
         */
        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
        }

        @Override
        public void m_141991_() {
        }
    }
}
