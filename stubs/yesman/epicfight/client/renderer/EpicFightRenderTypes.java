// Stand-in for Epic Fight's EpicFightRenderTypes: render types drawn as triangles, for skinned meshes.
package yesman.epicfight.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

public class EpicFightRenderTypes {

    private EpicFightRenderTypes() {
    }

    /** The same render type with the triangle primitive mode. */
    public static RenderType getTriangulated(RenderType renderType) {
        return renderType.m_173186_() == VertexFormat.Mode.TRIANGLES
                ? renderType
                : RenderType.withMode(renderType, VertexFormat.Mode.TRIANGLES);
    }
}
