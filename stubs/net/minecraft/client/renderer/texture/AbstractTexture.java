// Stand-in for Minecraft's AbstractTexture: a texture object with its sampling filter.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    private boolean blur;
    private boolean mipmap;

    /** setFilter: smooth (blur) or nearest sampling, with or without mipmaps. */
    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }
}
