// Stand-in for Minecraft's NarrationElementOutput: where a widget puts its narration lines.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    /** add */
    void m_169146_(NarratedElementType type, Component text);
}
