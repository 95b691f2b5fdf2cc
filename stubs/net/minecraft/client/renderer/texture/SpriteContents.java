// Stand-in for Minecraft's SpriteContents: the image a sprite on an atlas is made from, known by its name.
package net.minecraft.client.renderer.texture;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;

    public SpriteContents(ResourceLocation name) {
        this.name = Objects.requireNonNull(name, "name");
    }

    /** name */
    public ResourceLocation m_246162_() {
        return name;
    }
}
