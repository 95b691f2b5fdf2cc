// Stand-in for LWJGL's OpenGL 1.1 binding, part of the renderer's stand-in: OpenGL's constants, and the state queries answered from what RenderSystem keeps, as no GPU context exists here.
package org.lwjgl.opengl;

import com.mojang.blaze3d.systems.RenderSystem;

public class GL11 {
    public static final int GL_NEAREST = 0x2600;
    public static final int GL_LINEAR = 0x2601;
    public static final int GL_COLOR_BUFFER_BIT = 0x4000;
    public static final int GL_CULL_FACE = 0x0B44;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_DEPTH_WRITEMASK = 0x0B72;
    public static final int GL_BLEND = 0x0BE2;

    private GL11() {
    }

    /** Whether a capability that RenderSystem switches is on. */
    public static boolean glIsEnabled(int capability) {
        return switch (capability) {
            case GL_DEPTH_TEST -> RenderSystem.isDepthTestEnabled();
            case GL_BLEND -> RenderSystem.isBlendEnabled();
            case GL_CULL_FACE -> RenderSystem.isCullEnabled();
            default -> throw new IllegalArgumentException("No capability 0x" + Integer.toHexString(capability) + " is kept");
        };
    }

    /** A boolean state that RenderSystem keeps: the depth write mask. */
    public static boolean glGetBoolean(int name) {
        if (name != GL_DEPTH_WRITEMASK) {
            throw new IllegalArgumentException("No boolean state 0x" + Integer.toHexString(name) + " is kept");
        }
        return RenderSystem.isDepthMaskEnabled();
    }
}
