// Stand-in for blaze3d's BufferBuilder: collects the vertices written to it; nothing is uploaded to a GPU.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format = DefaultVertexFormat.f_85812_;
    private boolean building;
    private double x;
    private double y;
    private double z;
    private int red = 255;
    private int green = 255;
    private int blue = 255;
    private int alpha = 255;
    private float u;
    private float v;
    private int overlay;
    private int light;
    private float normalX;
    private float normalY;
    private float normalZ;
    private int[] defaultColor;

    /** begin: starts a new batch; vertices of an unfinished batch are dropped. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
        this.building = true;
        this.vertices.clear();
    }

    /** end: hands the batch over and leaves the builder empty. */
    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        RenderedBuffer buffer = new RenderedBuffer(mode, format, List.copyOf(vertices));
        vertices.clear();
        return buffer;
    }

    public boolean building() {
        return building;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        this.overlay = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        this.light = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        this.normalX = x;
        this.normalY = y;
        this.normalZ = z;
        return this;
    }

    /** endVertex: a default colour, when set, replaces the vertex colour. */
    @Override
    public void m_5752_() {
        int[] color = defaultColor != null ? defaultColor : new int[] {red, green, blue, alpha};
        vertices.add(new Vertex((float) x, (float) y, (float) z, color[0], color[1], color[2], color[3],
                u, v, overlay, light, normalX, normalY, normalZ));
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        this.defaultColor = new int[] {red, green, blue, alpha};
    }

    @Override
    public void m_141991_() {
        this.defaultColor = null;
    }

    public record Vertex(float x, float y, float z, int red, int green, int blue, int alpha, float u, float v,
            int overlay, int light, float normalX, float normalY, float normalZ) {
    }

    /** A finished batch: its primitive mode, vertex format and vertices, as handed to BufferUploader. */
    public static final class RenderedBuffer {
        private final VertexFormat.Mode mode;
        private final VertexFormat format;
        private final List<Vertex> vertices;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
            this.mode = mode;
            this.format = format;
            this.vertices = vertices;
        }
    }
}
