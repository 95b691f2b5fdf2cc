/*
 * Shows a titled screen with a description and two centred 200-wide buttons. One replaces this
 * screen with a HudEditorScreen that receives this screen as its parent; the other calls m_7379_,
 * which hands the stored parent back to m_91152_.
 */
package com.alrinia.marshalscharge.client.config;

import com.alrinia.marshalscharge.client.hud.editor.HudEditorScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Configuration screen for client-only HUD placement, leading to the HUD editor.
 */
public final class MarshalChargeConfigScreen extends Screen {
    private final Screen parent;

    public MarshalChargeConfigScreen(Screen parent) {
        super(Component.m_237115_("config.marshals_charge.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Both buttons start 100 left of the middle; the description sits at the vertical middle
        // minus 32, above the adjust button at the middle minus 12, and Done sits 28 from the
        // bottom.
        int centre = f_96543_ / 2;
        m_142416_(Button.m_253074_(
                Component.m_237115_("config.marshals_charge.adjust_ui"),
                button -> f_96541_.m_91152_(new HudEditorScreen(this)))
            .m_252987_(centre - 100, f_96544_ / 2 - 12, 200, 20)
            .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_())
            .m_252987_(centre - 100, f_96544_ - 28, 200, 20)
            .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 24, 0xFFFFFFFF);
        graphics.m_280653_(f_96547_,
            Component.m_237115_("config.marshals_charge.adjust_ui.description"),
            f_96543_ / 2,
            f_96544_ / 2 - 32,
            0xFFAAAAAA);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
