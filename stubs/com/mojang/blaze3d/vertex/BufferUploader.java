// Stand-in for blaze3d's BufferUploader: a draw reaches no GPU; each is kept, with the state it was drawn in, until the frame that made it takes them.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

public class BufferUploader {
    private static final List<Draw> DRAWS = new ArrayList<>();

    private BufferUploader() {
    }

    /**
     * drawWithShader: a batch the mod draws itself, in no render type's state but with the shader
     * set through RenderSystem.setShader, which names it.
     */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        draw(RenderSystem.getShader().name().toString(), "untextured", buffer);
    }

    /** A render type's batch, drawn in that type's state: its name and texture. */
    public static synchronized void draw(String renderType, String texture, BufferBuilder.RenderedBuffer buffer) {
        DRAWS.add(new Draw(renderType, texture, buffer.vertexCount(), buffer.lowestAlpha()));
    }

    /** The draws made since the last call, in order; they are forgotten here. */
    public static synchronized List<Draw> takeDraws() {
        List<Draw> taken = List.copyOf(DRAWS);
        DRAWS.clear();
        return taken;
    }

    /** One draw: the render type and texture it was made with, its vertices and their lowest alpha (0..1). */
    public record Draw(String renderType, String texture, int vertices, float lowestAlpha) {
    }
}
