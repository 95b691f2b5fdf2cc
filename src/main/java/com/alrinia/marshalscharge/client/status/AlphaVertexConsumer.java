/*
 * Wraps another VertexConsumer and scales the alpha it receives. Alpha passed through m_6122_ or
 * m_7404_ is scaled before it reaches the delegate; every other call is forwarded untouched.
 * Chained calls return this wrapper rather than the delegate, so later calls in a chain also pass
 * through here. The multiplier is fixed per instance.
 */
package com.alrinia.marshalscharge.client.status;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Objects;

import net.minecraft.util.Mth;

/**
 * Passes every vertex on unchanged except its alpha, which is multiplied by a fixed factor. Used
 * by {@link AlphaMultiBufferSource} to draw a stealthed player half transparent.
 */
final class AlphaVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    private final float alphaMultiplier;

    AlphaVertexConsumer(VertexConsumer delegate, float alphaMultiplier) {
        // A null delegate fails here, at construction, rather than at the first vertex.
        this.delegate = Objects.requireNonNull(delegate, "delegate");
        // No range check is done here; scaled clamps every result instead.
        this.alphaMultiplier = alphaMultiplier;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        delegate.m_5483_(x, y, z);
        // Returns the wrapper rather than the delegate, so a chained m_6122_ after this call still
        // gets its alpha scaled.
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        delegate.m_6122_(red, green, blue, scaled(alpha));
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        delegate.m_7421_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        delegate.m_7122_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        delegate.m_7120_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        delegate.m_5601_(x, y, z);
        return this;
    }

    @Override
    public void m_5752_() {
        delegate.m_5752_();
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        // Alpha set through this call is scaled too, not just per-vertex alpha.
        delegate.m_7404_(red, green, blue, scaled(alpha));
    }

    @Override
    public void m_141991_() {
        delegate.m_141991_();
    }

    /** Alpha stays on the 0..255 scale, e.g. 200 at 0.5 becomes 100. */
    private int scaled(int alpha) {
        // The clamp keeps results in range for any multiplier. For example, 200 × 1.5 = 300
        // becomes 255, and a negative multiplier gives 0.
        return Mth.m_14045_(Math.round(alpha * alphaMultiplier), 0, 255);
    }
}
