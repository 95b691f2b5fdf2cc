// Stand-in for Minecraft's DynamicTexture: a texture made at run time from an image in memory; nothing is uploaded.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(NativeImage pixels) {
    }
}
