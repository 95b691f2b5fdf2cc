/*
 * Draws a speaker's portrait texture at the position and size DialoguePresentationLayout gives for
 * that speaker, inside the caller's current pose, which DialogueChoiceScreen has already set to
 * design units.
 */
package com.alrinia.marshalscharge.client.dialogue;

import com.alrinia.marshalscharge.dialogue.DialogueSceneDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

final class DialoguePortraitRenderer {
    private DialoguePortraitRenderer() {
    }

    static void render(
        GuiGraphics graphics,
        ResourceLocation texture,
        DialogueSceneDefinition.Speaker speaker
    ) {
        DialoguePresentationLayout.Portrait portrait =
            DialoguePresentationLayout.portrait(speaker);

        // Texture objects are shared by path, so the speaker's sampling filter
        // is set again on every draw.
        TextureManager textures = Minecraft.m_91087_().m_91097_();
        textures.m_174784_(texture);
        textures.m_118506_(texture).m_117960_(portrait.smoothSampling(), false);

        // The whole texture is used as the source region and scaled into the layout box; Chandra's
        // 876×1346 image, for instance, is drawn at half size, 438×673.
        graphics.m_280411_(
            texture,
            portrait.x(),
            portrait.y(),
            portrait.width(),
            portrait.height(),
            0.0F,
            0.0F,
            portrait.textureWidth(),
            portrait.textureHeight(),
            portrait.textureWidth(),
            portrait.textureHeight());
    }
}
