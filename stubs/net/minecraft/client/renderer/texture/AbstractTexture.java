// Stand-in for Minecraft's AbstractTexture: a texture object; its sampling filter reaches no GPU and is ignored.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {

    /** setFilter: smooth (blur) or nearest sampling, with or without mipmaps. */
    public void m_117960_(boolean blur, boolean mipmap) {
    }
}
