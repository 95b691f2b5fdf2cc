// Stand-in for Minecraft's Font: text widths from a fixed advance per character, and word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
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

    /** drawInBatch for text placed in the world: nothing is rasterised; returns the x after the text. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return Math.round(x) + m_92895_(text);
    }

    public enum DisplayMode {
        SEE_THROUGH
    }
}
