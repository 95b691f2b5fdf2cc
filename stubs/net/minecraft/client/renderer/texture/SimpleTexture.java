// Stand-in for Minecraft's SimpleTexture: a texture named by its resource path; its image is not loaded, since nothing is drawn.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SimpleTexture extends AbstractTexture {
    public SimpleTexture(ResourceLocation location) {
    }
}
