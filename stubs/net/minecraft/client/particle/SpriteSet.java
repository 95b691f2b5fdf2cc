// Stand-in for Minecraft's SpriteSet: the frames of a particle's texture list.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * The game's SpriteSet also has a get that picks a sprite by a random source.
 */
public interface SpriteSet {

    /** get: the frame for this point of the particle's life. */
    TextureAtlasSprite m_5819_(int age, int lifetime);
}
