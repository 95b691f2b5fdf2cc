// Stand-in for blaze3d's TextureTarget.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends com.mojang.blaze3d.pipeline.RenderTarget {
}
