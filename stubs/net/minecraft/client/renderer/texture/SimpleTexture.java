// Stand-in for Minecraft's SimpleTexture: a texture read from a resource path when first used.
package net.minecraft.client.renderer.texture;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class SimpleTexture extends AbstractTexture {
    private final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = Objects.requireNonNull(location, "location");
    }
}
