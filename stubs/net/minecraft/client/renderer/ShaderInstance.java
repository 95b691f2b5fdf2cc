// Stand-in for Minecraft's ShaderInstance: a shader's uniforms and sampler bindings as plain state; nothing is compiled.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    /** setSampler. */
    public void m_173350_(String sampler, Object texture) {
        samplers.put(sampler, texture);
    }

    /** getUniform: null when the program has no such uniform. */
    public Uniform m_173348_(String uniform) {
        return uniforms.get(uniform);
    }
}
