// Stand-in for Minecraft's OverlayTexture: packed overlay coordinates (hurt tint and white flash); no texture is made.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No white flash (u 0) and no red hurt tint (v 10). */
    public static final int f_118083_ = m_118093_(0, 10);

    private OverlayTexture() {
    }

    /** pack: u in the low half, v in the high half. */
    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }
}
