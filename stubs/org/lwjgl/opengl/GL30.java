// Stand-in for LWJGL's OpenGL 3.0 binding, part of the renderer's stand-in: the framebuffer targets' constants that GlStateManager binds.
package org.lwjgl.opengl;

public class GL30 {
    public static final int GL_READ_FRAMEBUFFER = 0x8CA8;
    public static final int GL_DRAW_FRAMEBUFFER = 0x8CA9;
    public static final int GL_FRAMEBUFFER = 0x8D40;

    private GL30() {
    }
}
