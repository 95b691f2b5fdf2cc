// Stand-in for blaze3d's BufferUploader: a draw reaches no GPU and is ignored.
package com.mojang.blaze3d.vertex;

public class BufferUploader {

    private BufferUploader() {
    }

    /** drawWithShader. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
