// Stand-in for Minecraft's MultiBufferSource.
package net.minecraft.client.renderer;

public interface MultiBufferSource {

    public static class BufferSource implements net.minecraft.client.renderer.MultiBufferSource {
    }
}
