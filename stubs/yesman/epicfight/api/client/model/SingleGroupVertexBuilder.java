// Stand-in for Epic Fight's SingleGroupVertexBuilder: one mesh vertex with up to three joint weights.
package yesman.epicfight.api.client.model;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;
import java.util.Map;

import yesman.epicfight.api.utils.math.Vec2f;
import yesman.epicfight.api.utils.math.Vec3f;

public class SingleGroupVertexBuilder {
    Vec3f position = new Vec3f(0.0F, 0.0F, 0.0F);
    Vec3f normal = new Vec3f(0.0F, 1.0F, 0.0F);
    Vec2f textureCoordinate = new Vec2f(0.0F, 0.0F);
    Vec3f effectiveJointIDs = new Vec3f(0.0F, 0.0F, 0.0F);
    Vec3f effectiveJointWeights = new Vec3f(1.0F, 0.0F, 0.0F);
    int effectiveJointNumber = 1;

    public SingleGroupVertexBuilder setPosition(Vec3f position) {
        this.position = position;
        return this;
    }

    public SingleGroupVertexBuilder setNormal(Vec3f normal) {
        this.normal = normal;
        return this;
    }

    public SingleGroupVertexBuilder setTextureCoordinate(Vec2f textureCoordinate) {
        this.textureCoordinate = textureCoordinate;
        return this;
    }

    public SingleGroupVertexBuilder setEffectiveJointIDs(Vec3f jointIds) {
        this.effectiveJointIDs = jointIds;
        return this;
    }

    public SingleGroupVertexBuilder setEffectiveJointWeights(Vec3f weights) {
        this.effectiveJointWeights = weights;
        return this;
    }

    public SingleGroupVertexBuilder setEffectiveJointNumber(int count) {
        this.effectiveJointNumber = count;
        return this;
    }

    /**
     * Builds a mesh from the vertices and, per part, a triangle index list: three entries per vertex
     * reference (its position, texture coordinate and normal index), three references per triangle.
     */
    public static SkinnedMesh loadVertexInformation(List<SingleGroupVertexBuilder> vertices,
            Map<MeshPartDefinition, IntList> indices) {
        return new SkinnedMesh(vertices, indices);
    }
}
