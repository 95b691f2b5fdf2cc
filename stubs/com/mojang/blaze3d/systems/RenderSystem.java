// Stand-in for blaze3d's RenderSystem: the GL switches the mod flips and the shader it sets are kept as plain state, which OpenGL's stand-in queries answer from; nothing reaches a GPU.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    private static boolean blend;
    private static boolean depthTest;
    private static boolean cull = true;
    private static boolean depthMask = true;
    private static int[] viewport = new int[4];
    private static Supplier<ShaderInstance> shader = () -> null;

    private RenderSystem() {
    }

    /**
     * The real methods check for the render thread and call GlStateManager; here only a field
     * changes.
     */
    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void depthMask(boolean write) {
        depthMask = write;
    }

    public static void viewport(int x, int y, int width, int height) {
        viewport = new int[] {x, y, width, height};
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    /** The shader set last, which a batch drawn outside a render type is drawn with. */
    public static ShaderInstance getShader() {
        return shader.get();
    }

    /** The state GL11.glIsEnabled and glGetBoolean answer. */
    public static boolean isBlendEnabled() {
        return blend;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }

    public static boolean isCullEnabled() {
        return cull;
    }

    public static boolean isDepthMaskEnabled() {
        return depthMask;
    }
}
