// Stand-in for Minecraft's DynamicTexture: a texture made at run time from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Objects;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = Objects.requireNonNull(pixels, "pixels");
    }
}
