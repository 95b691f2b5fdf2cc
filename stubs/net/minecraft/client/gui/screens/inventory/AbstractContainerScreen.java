// Stand-in for Minecraft's AbstractContainerScreen: a screen around a container menu, its image centred on screen, the items of its slots drawn.
package net.minecraft.client.gui.screens.inventory;

import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = Objects.requireNonNull(menu, "menu");
    }

    @Override
    protected void m_7856_() {
        leftPos = (f_96543_ - imageWidth) / 2;
        topPos = (f_96544_ - imageHeight) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Only slot items and the title are drawn here, unlike Minecraft, which also draws the
        // background image, the inventory label, the slot highlights and the tooltips.
        for (Slot slot : menu.f_38839_) {
            graphics.m_280480_(slot.m_7993_(), leftPos + slot.f_40220_, topPos + slot.f_40221_);
        }
        graphics.m_280614_(f_96547_, f_96539_, leftPos + 8, topPos + 6, 0xFF404040, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Forge's getGuiLeft */
    public int getGuiLeft() {
        return leftPos;
    }

    /** Forge's getGuiTop */
    public int getGuiTop() {
        return topPos;
    }

    /** Forge's getYSize */
    public int getYSize() {
        return imageHeight;
    }
}
