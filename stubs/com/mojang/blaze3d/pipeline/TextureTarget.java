// Stand-in for blaze3d's TextureTarget: an off-screen render target.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {

    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        // useDepth and clearError are ignored here.
        super(width, height);
    }
}
