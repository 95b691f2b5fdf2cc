// Stand-in for Minecraft's Component: chat text made of contents, a style and sibling components.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    /** getContents */
    ComponentContents m_214077_();

    /** getStyle */
    Style m_7383_();

    List<Component> getSiblings();

    /** The plain text: contents then siblings, translations resolved. */
    default String getString() {
        StringBuilder out = new StringBuilder(m_214077_().resolve());
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** copy: same contents, style and siblings, as a new mutable component. */
    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(m_214077_());
        copy.m_6270_(m_7383_());
        getSiblings().forEach(copy::m_7220_);
        return copy;
    }

    /** getVisualOrderText: the resolved text for drawing. */
    default FormattedCharSequence m_7532_() {
        // The whole text takes this component's style here, where Minecraft keeps each sibling's
        // own style in the visual order text.
        return FormattedCharSequence.forward(getString(), m_7383_());
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent(ComponentContents.EMPTY);
    }
}
