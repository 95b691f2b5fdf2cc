// Stand-in for Patchouli's book GUI on its landing page: the book's name over its landing text.
package vazkii.patchouli.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Name and landing text may be translation keys, as Patchouli allows; a plain text shows as written. */
public final class BookLandingScreen extends Screen {
    private static final int PAGE_WIDTH = 200;

    private final Component landingText;

    public BookLandingScreen(String name, String landingText) {
        super(Component.m_237115_(name));
        this.landingText = Component.m_237115_(landingText);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = (f_96543_ - PAGE_WIDTH) / 2;
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 30, 0xFFFFFF);
        int y = 50;
        for (FormattedCharSequence line : f_96547_.m_92923_(landingText, PAGE_WIDTH)) {
            graphics.m_280649_(f_96547_, line, left, y, 0x000000, false);
            y += f_96547_.f_92710_;
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
