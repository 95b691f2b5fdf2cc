package com.alrinia.marshalscharge.client.hud;

import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a texture region in grey, for party members whose row is greyed out (offline or dead).
 * The grey copy comes from {@link CharacterHudTintedTextures#grayscale}; a skin it cannot read,
 * such as a downloaded one, is drawn in colour instead.
 */
final class PartyHudGrayscaleBlitter {
    private PartyHudGrayscaleBlitter() {
    }

    static void blit(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height,
                     int u, int v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        Objects.requireNonNull(graphics, "graphics");
        Objects.requireNonNull(texture, "texture");
        graphics.m_280411_(CharacterHudTintedTextures.grayscale(texture), x, y, width, height, u, v,
                regionWidth, regionHeight, textureWidth, textureHeight);
    }
}
