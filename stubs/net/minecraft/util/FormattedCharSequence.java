// Stand-in for Minecraft's FormattedCharSequence: a line of text ready for drawing, with its style.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {

    /** The characters of the line. */
    String text();

    /** The style the characters are drawn in. */
    Style style();

    /** The text drawn left to right in one style. */
    static FormattedCharSequence forward(String text, Style style) {
        // One fixed style per line; Minecraft's sequences can change style per character.
        return new FormattedCharSequence() {
            @Override
            public String text() {
                return text;
            }

            @Override
            public Style style() {
                return style;
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }
}
