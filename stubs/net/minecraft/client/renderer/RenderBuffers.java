// Stand-in for Minecraft's RenderBuffers: owns the client's shared buffer source.
package net.minecraft.client.renderer;

public class RenderBuffers {
    /**
     * The game's RenderBuffers also holds outline and crumbling buffer sources.
     */
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public RenderBuffers() {
    }

    /** bufferSource. */
    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
