// Stand-in for Minecraft's RenderType: a named draw state with its texture and primitive mode; no GL state is set, a batch is drawn under the type's name and texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final Optional<ResourceLocation> texture;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, Optional<ResourceLocation> texture) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.texture = texture;
    }

    private static RenderType entity(String name, ResourceLocation texture) {
        return new RenderType(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, Optional.of(texture));
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return entity("entity_translucent", texture);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture);
    }

    public static RenderType m_110467_(ResourceLocation texture) {
        return entity("item_entity_translucent_cull", texture);
    }

    public static RenderType m_110431_(ResourceLocation texture) {
        return entity("armor_cutout_no_cull", texture);
    }

    /** energySwirl: the scrolling u/v offsets only move the texture, so they are not kept. */
    public static RenderType m_110436_(ResourceLocation texture, float uOffset, float vOffset) {
        return entity("energy_swirl", texture);
    }

    /** lightning: untextured, coloured quads. */
    public static RenderType m_110502_() {
        // Lightning shares the entity types' vertex format here, while the game's lightning uses
        // position and colour only.
        return new RenderType("lightning", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, Optional.empty());
    }

    /** The same draw state with another primitive mode. */
    public static RenderType withMode(RenderType renderType, VertexFormat.Mode mode) {
        return new RenderType(renderType.name, renderType.format, mode, renderType.texture);
    }

    /** mode. */
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    VertexFormat format() {
        return format;
    }

    /**
     * end: draws a finished batch in this type's state, its name (with "/triangles" for a type drawn
     * as triangles) and texture (or none); an empty one draws nothing.
     */
    void end(BufferBuilder builder) {
        // Quads are not sorted here, while the game sorts the quads of translucent types by
        // distance before drawing.
        BufferBuilder.RenderedBuffer buffer = builder.m_231175_();
        if (buffer.vertexCount() > 0) {
            BufferUploader.draw(mode == VertexFormat.Mode.TRIANGLES ? name + "/triangles" : name,
                    texture.map(ResourceLocation::toString).orElse("untextured"), buffer);
        }
    }

    /** The texture drawn with, for a GUI that records what it draws. */
    public Optional<ResourceLocation> texture() {
        return texture;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof RenderType type && name.equals(type.name)
                && mode == type.mode && texture.equals(type.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, mode, texture);
    }

    /** For example "RenderType[entity_translucent:Optional[minecraft:textures/entity/player.png]]". */
    @Override
    public String toString() {
        return "RenderType[" + name + ":" + texture + "]";
    }
}
