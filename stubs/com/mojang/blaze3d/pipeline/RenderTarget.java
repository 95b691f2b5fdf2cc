// Stand-in for blaze3d's RenderTarget: a framebuffer's id and sizes; no GL object is created.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    private static int nextFramebufferId = 1;

    public int f_83915_;
    public int f_83916_;
    public int f_83917_;
    public int f_83918_;
    public int f_83920_;
    protected int filterMode;

    public RenderTarget(int width, int height) {
        // Ids come from a counter here; the real class gets them from OpenGL.
        this.f_83920_ = nextFramebufferId++;
        m_83941_(width, height, false);
    }

    /** resize: the texture and view sizes follow the new size. */
    public void m_83941_(int width, int height, boolean clearError) {
        this.f_83915_ = width;
        this.f_83916_ = height;
        this.f_83917_ = width;
        this.f_83918_ = height;
    }

    /** setFilterMode. */
    public void m_83936_(int filterMode) {
        this.filterMode = filterMode;
    }
}
