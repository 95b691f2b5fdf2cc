// Stand-in for blaze3d's GlStateManager: framebuffer bindings kept as plain state; blits are ignored.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL30;

public class GlStateManager {
    private static int readFramebuffer;
    private static int drawFramebuffer;

    private GlStateManager() {
    }

    /** The framebuffer bound for drawing. */
    public static int getBoundFramebuffer() {
        return drawFramebuffer;
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        if (target == GL30.GL_FRAMEBUFFER || target == GL30.GL_READ_FRAMEBUFFER) {
            readFramebuffer = framebuffer;
        }
        if (target == GL30.GL_FRAMEBUFFER || target == GL30.GL_DRAW_FRAMEBUFFER) {
            drawFramebuffer = framebuffer;
        }
    }

    /**
     * Empty here; the real call blits between framebuffers through OpenGL.
     */
    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
            int dstX1, int dstY1, int mask, int filter) {
    }
}
