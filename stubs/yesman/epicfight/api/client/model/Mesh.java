// Stand-in for Epic Fight's Mesh: base of meshes, with the way a posed vertex is written out.
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;
import org.joml.Vector4f;

public abstract class Mesh {

    @FunctionalInterface
    public static interface DrawingFunction {
        /** Every entity vertex element: position, colour, uv, overlay, light, normal. */
        DrawingFunction NEW_ENTITY = (consumer, position, normal, packedLight, red, green, blue, alpha, u, v, overlay) ->
                consumer.m_5483_(position.x(), position.y(), position.z())
                        .m_85950_(red, green, blue, alpha)
                        .m_7421_(u, v)
                        .m_86008_(overlay)
                        .m_85969_(packedLight)
                        .m_5601_(normal.x(), normal.y(), normal.z())
                        .m_5752_();

        void draw(VertexConsumer consumer, Vector4f position, Vector3f normal, int packedLight, float red, float green,
                float blue, float alpha, float u, float v, int overlay);
    }
}
