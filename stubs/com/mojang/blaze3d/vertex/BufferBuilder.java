// Stand-in for blaze3d's BufferBuilder: a batch is begun and ended; of the vertices written to it only their number and lowest alpha are kept, as nothing is uploaded to a GPU.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private int vertices;
    private int lowestAlpha;
    private int vertexAlpha = -1;

    /** begin: starts a new batch. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        // Real begin throws when a batch is already being built; here it silently restarts.
        this.building = true;
        this.vertices = 0;
        this.lowestAlpha = 255;
        this.vertexAlpha = -1;
    }

    /** end: hands the batch over. */
    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new RenderedBuffer(vertices, lowestAlpha / 255.0F);
    }

    public boolean building() {
        return building;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        vertexAlpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    /** endVertex: the vertex counts, and so does its alpha when it was given a colour. */
    @Override
    public void m_5752_() {
        vertices++;
        if (vertexAlpha >= 0) {
            lowestAlpha = Math.min(lowestAlpha, vertexAlpha);
        }
        vertexAlpha = -1;
    }

    /**
     * Ignored here, where the real builder gives later vertices this colour; such vertices leave
     * the lowest alpha unchanged.
     */
    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
    }

    @Override
    public void m_141991_() {
    }

    /** A finished batch, as handed to BufferUploader: how many vertices it holds and the lowest alpha among them (0..1). */
    public record RenderedBuffer(int vertexCount, float lowestAlpha) {
    }
}
