// Stand-in for Epic Fight's SkinnedMesh: weighted triangles posed by an armature's joint matrices and written as vertices.
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.EpicFightRenderTypes;

public class SkinnedMesh extends Mesh {
    private final List<SingleGroupVertexBuilder> vertices;
    private final Map<MeshPartDefinition, int[]> parts = new LinkedHashMap<>();
    private boolean initialized;

    SkinnedMesh(List<SingleGroupVertexBuilder> vertices, Map<MeshPartDefinition, IntList> indices) {
        this.vertices = List.copyOf(vertices);
        indices.forEach((part, list) -> parts.put(part, list.toIntArray()));
    }

    protected SkinnedMesh(SkinnedMesh other) {
        this.vertices = other.vertices;
        this.parts.putAll(other.parts);
    }

    /** Checks every index against the vertex list; a mesh must be initialised before it is drawn. */
    public void initialize() {
        for (Map.Entry<MeshPartDefinition, int[]> part : parts.entrySet()) {
            for (int index : part.getValue()) {
                if (index < 0 || index >= vertices.size()) {
                    throw new IllegalStateException("Mesh part " + part.getKey() + " names vertex " + index
                            + " of " + vertices.size());
                }
            }
        }
        initialized = true;
    }

    /** The triangles go into the triangle-mode form of the render type. */
    public void draw(PoseStack poseStack, MultiBufferSource bufferSource, RenderType renderType, int packedLight,
            float red, float green, float blue, float alpha, int overlay, Armature armature, OpenMatrix4f[] poses) {
        drawPosed(poseStack, bufferSource.m_6299_(EpicFightRenderTypes.getTriangulated(renderType)),
                DrawingFunction.NEW_ENTITY, packedLight, red, green,
                blue, alpha, overlay, armature, poses);
    }

    /**
     * Each vertex is moved by its joints' pose matrices blended by weight (a joint without a pose
     * stays put), then by the pose stack, and written with the drawing function.
     */
    public void drawPosed(PoseStack poseStack, VertexConsumer consumer, DrawingFunction drawingFunction,
            int packedLight, float red, float green, float blue, float alpha, int overlay, Armature armature,
            OpenMatrix4f[] poses) {
        if (!initialized) {
            throw new IllegalStateException("Mesh drawn before initialize");
        }
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normalPose = poseStack.m_85850_().m_252943_();
        for (int[] indices : parts.values()) {
            for (int i = 0; i + 2 < indices.length; i += 3) {
                SingleGroupVertexBuilder positionSource = vertices.get(indices[i]);
                SingleGroupVertexBuilder uvSource = vertices.get(indices[i + 1]);
                SingleGroupVertexBuilder normalSource = vertices.get(indices[i + 2]);
                Vector4f position = new Vector4f();
                Vector3f normal = new Vector3f();
                float[] ids = {positionSource.effectiveJointIDs.x, positionSource.effectiveJointIDs.y,
                    positionSource.effectiveJointIDs.z};
                float[] weights = {positionSource.effectiveJointWeights.x, positionSource.effectiveJointWeights.y,
                    positionSource.effectiveJointWeights.z};
                for (int joint = 0; joint < positionSource.effectiveJointNumber && joint < 3; joint++) {
                    Matrix4f jointPose = jointPose(poses, (int) ids[joint]);
                    position.add(jointPose.transform(new Vector4f(positionSource.position.x,
                            positionSource.position.y, positionSource.position.z, 1.0F)).mul(weights[joint]));
                    normal.add(jointPose.transformDirection(new Vector3f(normalSource.normal.x,
                            normalSource.normal.y, normalSource.normal.z)).mul(weights[joint]));
                }
                pose.transform(position);
                normalPose.transform(normal);
                if (normal.lengthSquared() > 0.0F) {
                    normal.normalize();
                }
                drawingFunction.draw(consumer, position, normal, packedLight, red, green, blue, alpha,
                        uvSource.textureCoordinate.x, uvSource.textureCoordinate.y, overlay);
            }
        }
    }

    private static Matrix4f jointPose(OpenMatrix4f[] poses, int joint) {
        return poses != null && joint >= 0 && joint < poses.length && poses[joint] != null
                ? poses[joint].toMatrix4f()
                : new Matrix4f();
    }
}
