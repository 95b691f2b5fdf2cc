// Stand-in for Minecraft's BakedQuad: four packed vertices with the face's sprite, tint and direction.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    /** Ints per vertex: x, y, z, colour, u, v, light, normal. */
    public static final int VERTEX_SIZE = 8;
    public static final int LIGHT_OFFSET = 6;

    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;
    private final boolean shade;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
    }

    public int[] vertices() {
        return vertices;
    }

    public int tintIndex() {
        return tintIndex;
    }

    public Direction direction() {
        return direction;
    }

    public TextureAtlasSprite sprite() {
        return sprite;
    }

    public boolean shade() {
        return shade;
    }
}
