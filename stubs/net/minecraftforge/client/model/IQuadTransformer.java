// Stand-in for Forge's IQuadTransformer: turns a baked quad into a changed copy.
package net.minecraftforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

@FunctionalInterface
public interface IQuadTransformer {

    /**
     * Forge's also chains transformers and works on lists in place.
     */
    BakedQuad process(BakedQuad quad);
}
