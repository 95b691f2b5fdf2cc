// Stand-in for blaze3d's Uniform: a shader value held as floats.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final float[] values;

    public Uniform(String name, int count) {
        // The name is not kept, unlike the real Uniform.
        this.values = new float[count];
    }

    public void m_5985_(float value) {
        values[0] = value;
    }

    public void m_7971_(float first, float second) {
        values[0] = first;
        values[1] = second;
    }
}
