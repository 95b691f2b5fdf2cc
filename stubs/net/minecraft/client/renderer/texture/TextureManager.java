// Stand-in for Minecraft's TextureManager: textures by id, registered ones and those read from resources on first use.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        textures.put(Objects.requireNonNull(id, "id"), Objects.requireNonNull(texture, "texture"));
    }

    /** getTexture: an id not registered yet becomes a texture read from that resource path. */
    public AbstractTexture m_118506_(ResourceLocation id) {
        return textures.computeIfAbsent(Objects.requireNonNull(id, "id"), SimpleTexture::new);
    }

    /** _bindForSetup: makes sure the texture exists before its parameters are set. */
    public void m_174784_(ResourceLocation id) {
        // Nothing is bound in this stub, unlike Minecraft, which also binds the texture's GL id
        // for setup.
        m_118506_(id);
    }
}
