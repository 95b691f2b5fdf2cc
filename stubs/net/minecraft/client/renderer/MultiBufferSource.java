// Stand-in for Minecraft's MultiBufferSource: one vertex builder per render type; a finished batch is drawn in its render type's state.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {

    /** getBuffer. */
    VertexConsumer m_6299_(RenderType renderType);

    public static class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // Each type keeps its own open builder until endBatch, while the game's shared builder
            // draws the last type's batch as soon as another type is asked for.
            BufferBuilder builder = builders.computeIfAbsent(renderType, type -> new BufferBuilder());
            if (!builder.building()) {
                builder.m_166779_(renderType.m_173186_(), renderType.format());
            }
            return builder;
        }

        /** endBatch: draws every type that has vertices waiting. */
        public void m_109911_() {
            builders.keySet().forEach(this::m_109912_);
        }

        /** endBatch for one type; a type with nothing waiting draws nothing. */
        public void m_109912_(RenderType renderType) {
            BufferBuilder builder = builders.get(renderType);
            if (builder != null && builder.building()) {
                renderType.end(builder);
            }
        }
    }
}
