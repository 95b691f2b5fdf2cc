// Stand-in for blaze3d's RenderTarget.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
