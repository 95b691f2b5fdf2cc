// Stand-in for Minecraft's AbstractWidget: a rectangle with a message that draws itself and takes clicks while active and visible.
package net.minecraft.client.gui.components;

import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    /** width */
    protected int f_93618_;
    /** height */
    protected int f_93619_;
    /** isHovered, updated at each render. */
    protected boolean f_93622_;
    /** active: takes clicks. */
    public boolean f_93623_ = true;
    /** visible: drawn and takes clicks. */
    public boolean f_93624_ = true;
    private int x;
    private int y;
    private Component message;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = Objects.requireNonNull(message, "message");
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        f_93622_ = inside(mouseX, mouseY);
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** updateWidgetNarration */
    protected abstract void m_168797_(NarrationElementOutput output);

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {
    }

    /** A left click inside an active, visible widget. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !inside(mouseX, mouseY)) {
            return false;
        }
        // No click sound is played here, unlike Minecraft, which plays the button press sound
        // before calling onClick.
        m_5716_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && inside(mouseX, mouseY);
    }

    /** isHoveredOrFocused */
    public boolean m_198029_() {
        return f_93622_ || focused;
    }

    @Override
    public void setFocused(boolean value) {
        focused = value;
    }

    /** getX */
    public int m_252754_() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return y;
    }

    /** setX */
    public void m_252865_(int value) {
        x = value;
    }

    /** setY */
    public void m_253211_(int value) {
        y = value;
    }

    /** setPosition */
    public void m_264152_(int newX, int newY) {
        x = newX;
        y = newY;
    }

    /** getWidth */
    public int m_5711_() {
        return f_93618_;
    }

    /** getHeight */
    public int m_93694_() {
        return f_93619_;
    }

    /** setWidth */
    public void m_93674_(int value) {
        f_93618_ = value;
    }

    /** Forge's setHeight. */
    public void setHeight(int value) {
        f_93619_ = value;
    }

    /** setMessage */
    public void m_93666_(Component value) {
        message = Objects.requireNonNull(value, "message");
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }
}
