// Stand-in for Minecraft's ShaderInstance: a core shader read from its json (uniforms, samplers, programs), its uniforms and sampler bindings held as plain state; nothing is compiled.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShaderInstance {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShaderInstance.class);

    private final ResourceLocation name;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    /**
     * Reads {@code shaders/core/<path>.json} of the location's namespace: its uniforms (name and
     * count) and samplers, and the vertex and fragment programs it names ({@code .vsh}, {@code .fsh}),
     * which must exist. A missing file fails, as in the game. The vertex format is the one the
     * caller draws with.
     */
    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location;
        JsonObject json;
        try (Reader reader = open(provider, location.m_135827_(), "shaders/core/" + location.m_135815_() + ".json").m_215508_()) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Unlike the game, which compiles and links these two programs, the stub only checks that
        // their files exist.
        for (String program : new String[] {"vertex", "fragment"}) {
            ResourceLocation name = new ResourceLocation(json.get(program).getAsString());
            open(provider, name.m_135827_(), "shaders/core/" + name.m_135815_() + (program.equals("vertex") ? ".vsh" : ".fsh"));
        }
        for (JsonElement sampler : json.getAsJsonArray("samplers")) {
            samplers.put(sampler.getAsJsonObject().get("name").getAsString(), null);
        }
        for (JsonElement element : json.getAsJsonArray("uniforms")) {
            JsonObject uniform = element.getAsJsonObject();
            String name = uniform.get("name").getAsString();
            // Only name and count are read; the game also takes each uniform's type and default
            // values from the json.
            uniforms.put(name, new Uniform(name, uniform.get("count").getAsInt()));
        }
        LOGGER.info("Loaded shader {} ({} uniforms, {} samplers)", location, uniforms.size(), samplers.size());
    }

    /** The location it was loaded from, which names the batches drawn with it. */
    public ResourceLocation name() {
        return name;
    }

    /** setSampler. */
    public void m_173350_(String sampler, Object texture) {
        samplers.put(sampler, texture);
    }

    /** getUniform: null when the program has no such uniform. */
    public Uniform m_173348_(String uniform) {
        return uniforms.get(uniform);
    }

    private static Resource open(ResourceProvider provider, String namespace, String path) throws FileNotFoundException {
        ResourceLocation file = new ResourceLocation(namespace, path);
        return provider.m_213713_(file).orElseThrow(() -> new FileNotFoundException(file.toString()));
    }
}
