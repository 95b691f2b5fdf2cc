// Stand-in for Minecraft's TextureAtlasSprite: a sprite's contents and its rectangle on the atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    /** u0..u1 and v0..v1: the sprite's rectangle in atlas coordinates (0..1). */
    public TextureAtlasSprite(SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.contents = contents;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** contents. */
    public SpriteContents m_245424_() {
        return contents;
    }

    /** getU: a model u of 0..16 mapped onto the sprite's rectangle. */
    public float m_118367_(double u) {
        return u0 + (u1 - u0) * (float) u / 16.0F;
    }

    /** getV. */
    public float m_118393_(double v) {
        return v0 + (v1 - v0) * (float) v / 16.0F;
    }
}
