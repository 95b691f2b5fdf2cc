// Stand-in for Minecraft's Font: text widths from a fixed advance per character, word wrapping, and text in the world drawn as one quad per glyph.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    private static final RenderType SEE_THROUGH_TEXT = new RenderType("text_see_through", DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS, Optional.of(new ResourceLocation("minecraft", "textures/font/ascii.png")));

    /** Every glyph advances this many GUI pixels; glyph shapes are not modelled. */
    public static final int CHARACTER_WIDTH = 6;

    /** lineHeight */
    public final int f_92710_ = 9;

    /** width of a plain string. */
    public int m_92895_(String text) {
        return text.codePointCount(0, text.length()) * CHARACTER_WIDTH;
    }

    /** width of a component's resolved text. */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** width of a line ready for drawing. */
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    /**
     * split: greedy word wrap to maxWidth; line breaks in the text start new lines, and a word
     * wider than a whole line is cut between characters. Empty text gives no lines.
     */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        String resolved = text.getString();
        // Only the root style is kept for every line; Minecraft's split keeps each sibling's own
        // style.
        Style style = text.m_7383_();
        List<FormattedCharSequence> lines = new ArrayList<>();
        if (resolved.isEmpty()) {
            return lines;
        }
        int width = Math.max(CHARACTER_WIDTH, maxWidth);
        for (String paragraph : resolved.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (m_92895_(candidate) <= width) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(FormattedCharSequence.forward(line.toString(), style));
                    line.setLength(0);
                }
                String rest = word;
                while (m_92895_(rest) > width) {
                    int fits = Math.max(1, width / CHARACTER_WIDTH);
                    int cut = rest.offsetByCodePoints(0, fits);
                    lines.add(FormattedCharSequence.forward(rest.substring(0, cut), style));
                    rest = rest.substring(cut);
                }
                line.append(rest);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), style));
        }
        return lines;
    }

    /**
     * drawInBatch for text placed in the world: each glyph but a blank is one quad, its advance wide
     * and a line high, in the text's colour, drawn with the default font's texture in the see-through
     * text type; glyph shapes are not modelled. Returns the x after the text.
     */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        // Shadow, mode and backgroundColor are ignored here; Minecraft draws a drop shadow when
        // asked, a background quad when backgroundColor is not zero, and picks the render type
        // from the mode.
        VertexConsumer consumer = buffers.m_6299_(SEE_THROUGH_TEXT);
        float left = x;
        for (int codePoint : text.codePoints().toArray()) {
            if (!Character.isWhitespace(codePoint)) {
                float right = left + CHARACTER_WIDTH;
                glyphCorner(consumer, pose, left, y, 0.0F, 0.0F, color, packedLight);
                glyphCorner(consumer, pose, left, y + f_92710_, 0.0F, 1.0F, color, packedLight);
                glyphCorner(consumer, pose, right, y + f_92710_, 1.0F, 1.0F, color, packedLight);
                glyphCorner(consumer, pose, right, y, 1.0F, 0.0F, color, packedLight);
            }
            left += CHARACTER_WIDTH;
        }
        return Math.round(x) + m_92895_(text);
    }

    private static void glyphCorner(VertexConsumer consumer, Matrix4f pose, float x, float y, float u, float v, int color,
            int packedLight) {
        // Alpha is used as given here; Minecraft treats a colour whose top six bits are all zero
        // as fully opaque, so 0xFFFFFF draws white.
        consumer.m_252986_(pose, x, y, 0.0F).m_6122_(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
                .m_7421_(u, v).m_85969_(packedLight).m_5752_();
    }

    public enum DisplayMode {
        /**
         * Minecraft's DisplayMode also has NORMAL and POLYGON_OFFSET.
         */
        SEE_THROUGH
    }
}
