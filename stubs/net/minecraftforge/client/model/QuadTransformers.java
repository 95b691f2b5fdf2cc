// Stand-in for Forge's QuadTransformers: ready-made quad transformers.
package net.minecraftforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

public final class QuadTransformers {
    /** Block light 15 and sky light 15, packed. */
    private static final int MAX_LIGHT = 0xF000F0;

    private QuadTransformers() {
    }

    /** A copy of the quad with every vertex at full light, so it glows whatever the light around it. */
    public static IQuadTransformer settingMaxEmissivity() {
        return quad -> {
            int[] vertices = quad.vertices().clone();
            for (int offset = BakedQuad.LIGHT_OFFSET; offset < vertices.length; offset += BakedQuad.VERTEX_SIZE) {
                vertices[offset] = MAX_LIGHT;
            }
            return new BakedQuad(vertices, quad.tintIndex(), quad.direction(), quad.sprite(), quad.shade());
        };
    }
}
