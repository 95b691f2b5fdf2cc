// Stand-in for blaze3d's BufferUploader: a draw is counted and the last one kept with its shader; nothing reaches a GPU.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

public class BufferUploader {
    private static int drawCount;
    private static Draw lastDraw;

    private BufferUploader() {
    }

    /** drawWithShader. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        drawCount++;
        lastDraw = new Draw(RenderSystem.getShader(), buffer);
    }

    record Draw(ShaderInstance shader, BufferBuilder.RenderedBuffer buffer) {
    }
}
