// Stand-in for Minecraft's GuiGraphics: records every string, tooltip and texture drawn, at its position on screen.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/**
 * Fills and outlines are not recorded: they carry no text a reader could check. Text outside the
 * active scissor rectangle is not recorded either, because a player would not see it.
 */
public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<ResourceLocation> textures = new ArrayList<>();
    private final List<DrawnImage> images = new ArrayList<>();
    private final List<ResourceLocation> overlays = new ArrayList<>();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    /** The buffers items are drawn into: the texture of each render type drawn with is recorded, as a blit's is. */
    private final MultiBufferSource itemBuffers = renderType -> {
        renderType.texture().ifPresent(textures::add);
        return bufferSource.m_6299_(renderType);
    };

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** guiWidth */
    public int m_280182_() {
        return guiWidth;
    }

    /** guiHeight */
    public int m_280206_() {
        return guiHeight;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** drawString(Font, Component, x, y, color, shadow): returns the x after the text. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored here, unlike Minecraft, which draws a drop shadow behind the
        // text when it is true; only the text, its position and its colour are recorded.
        return record(font, text.getString(), x, y, color);
    }

    /** drawString(Font, String, x, y, color, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return record(font, text, x, y, color);
    }

    /** drawString(Font, FormattedCharSequence, x, y, color, shadow) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return record(font, text.text(), x, y, color);
    }

    /** drawCenteredString(Font, Component, centerX, y, color) */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String resolved = text.getString();
        record(font, resolved, centerX - font.m_92895_(resolved) / 2, y, color);
    }

    /** drawCenteredString(Font, String, centerX, y, color) */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        record(font, text, centerX - font.m_92895_(text) / 2, y, color);
    }

    /** drawCenteredString(Font, FormattedCharSequence, centerX, y, color) */
    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        record(font, text.text(), centerX - font.m_92724_(text) / 2, y, color);
    }

    /** blit of a texture region scaled into a rectangle. */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        textures.add(Objects.requireNonNull(texture, "texture"));
        images.add(new DrawnImage(texture, width));
    }

    /** blit of a texture region at its own size. */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        textures.add(Objects.requireNonNull(texture, "texture"));
        images.add(new DrawnImage(texture, width));
    }

    /** renderItem: the item renderer draws the stack's model in the GUI context, 16 pixels square at x, y. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        ItemRenderer renderer = Minecraft.m_91087_().m_91291_();
        pose.m_85836_();
        pose.m_252880_(x + 8, y + 8, 150);
        pose.m_85841_(16.0F, -16.0F, 16.0F);
        renderer.m_115143_(stack, ItemDisplayContext.GUI, false, pose, itemBuffers, 15728880, OverlayTexture.f_118083_,
                renderer.m_174264_(stack, null, null, 0));
        pose.m_85849_();
        bufferSource.m_109911_();
    }

    /** renderTooltip for an item: its name. */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Only the item's description is shown here, unlike Minecraft, which builds the stack's
        // full tooltip lines (its hover name and any further lines).
        m_280666_(font, List.of(stack.m_41720_().m_41466_()), mouseX, mouseY);
    }

    /** renderComponentTooltip: lines 10 apart from 12 right of and 12 above the mouse, 2 more after the first. */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        // The lines keep this fixed offset even near the screen's edge, unlike Minecraft, which
        // moves a tooltip back onto the screen and draws a background behind it.
        int y = mouseY - 12;
        for (int index = 0; index < lines.size(); index++) {
            record(font, lines.get(index).getString(), mouseX + 12, y, 0xFFFFFFFF);
            y += index == 0 ? 12 : 10;
        }
    }

    /** enableScissor: nested rectangles intersect. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        int[] area = {x1, y1, x2, y2};
        if (outer != null) {
            area = new int[]{Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        }
        scissors.push(area);
    }

    /** disableScissor */
    public void m_280618_() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    public List<DrawnText> texts() {
        return Collections.unmodifiableList(texts);
    }

    public List<ResourceLocation> textures() {
        return Collections.unmodifiableList(textures);
    }

    /** Every blit, with the width it was drawn at (before the pose's scale): how much of a bar shows. */
    public List<DrawnImage> images() {
        return Collections.unmodifiableList(images);
    }

    /** Named HUD overlays (the game's health bar and the like) that were drawn into this frame. */
    public void overlay(ResourceLocation id) {
        overlays.add(Objects.requireNonNull(id, "id"));
    }

    public List<ResourceLocation> overlays() {
        return Collections.unmodifiableList(overlays);
    }

    private int record(Font font, String text, int x, int y, int color) {
        int width = font.m_92895_(text);
        float[] topLeft = transform(x, y);
        float[] bottomRight = transform(x + width, y + font.f_92710_);
        int[] scissor = scissors.peek();
        boolean visible = scissor == null
                || (Math.min(topLeft[1], bottomRight[1]) < scissor[3] && Math.max(topLeft[1], bottomRight[1]) > scissor[1]
                && Math.min(topLeft[0], bottomRight[0]) < scissor[2] && Math.max(topLeft[0], bottomRight[0]) > scissor[0]);
        if (visible && !text.isEmpty()) {
            texts.add(new DrawnText(Math.round(topLeft[0]), Math.round(topLeft[1]), text, color));
        }
        return x + width;
    }

    /** A point in the current pose's coordinates, in screen GUI pixels. */
    private float[] transform(float x, float y) {
        Vector3f point = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0.0F));
        return new float[]{point.x(), point.y()};
    }

    /** A string as drawn: screen position of its top-left corner, the text and its ARGB colour. */
    public record DrawnText(int x, int y, String text, int color) {
    }

    public record DrawnImage(ResourceLocation texture, int width) {
    }
}
