// Stand-in for Minecraft's Screen: a titled screen with widgets that is initialised at the window's GUI size, drawn, clicked, keyed and ticked.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width in GUI pixels */
    public int f_96543_;
    /** height in GUI pixels */
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = Objects.requireNonNull(title, "title");
    }

    /**
     * Called by Minecraft.m_91152_ (and again on a resize): drops the old widgets, runs the
     * screen's own m_7856_, then lets Forge listeners add theirs through ScreenEvent.Init.Post.
     */
    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = Objects.requireNonNull(minecraft, "minecraft");
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        renderables.clear();
        focused = null;
        dragging = false;
        m_7856_();
        // Only Init.Post is posted here, unlike Forge, which also posts a cancellable
        // ScreenEvent.Init.Pre before m_7856_ runs.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addListener));
    }

    /** init: the screen adds its widgets here. */
    protected void m_7856_() {
    }

    /** The screen's input listeners in the order they were added (its widgets). */
    public List<GuiEventListener> widgets() {
        return Collections.unmodifiableList(children);
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    private void addListener(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) {
            renderables.add(renderable);
        }
        children.add(listener);
    }

    /** render: draws the widgets. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground: dims what is behind the screen. */
    public void m_280273_(GuiGraphics graphics) {
        // A flat fill is drawn here, unlike Minecraft, which draws a dark gradient in a world and
        // a dirt texture otherwise, so no background texture is recorded.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** mouseClicked: the first widget that takes the click gets the focus; a left click starts a drag. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                if (focused != null && focused != child) {
                    focused.setFocused(false);
                }
                focused = child;
                child.setFocused(true);
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    /** mouseReleased: ends a drag and tells the widget under the mouse. */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_5953_(mouseX, mouseY)) {
                return child.m_6348_(mouseX, mouseY, button);
            }
        }
        return false;
    }

    /** mouseDragged: goes to the focused widget while a left-button drag lasts. */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** mouseScrolled: goes to the widget under the mouse. */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_5953_(mouseX, mouseY)) {
                return child.m_6050_(mouseX, mouseY, delta);
            }
        }
        return false;
    }

    /** keyPressed: Escape closes the screen; other keys go to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes the screen here, unlike Minecraft, which asks shouldCloseOnEsc
        // first; Tab and the arrow keys do not move the focus as they do there.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** tick: once per client tick while open. */
    public void m_86600_() {
    }

    /** isPauseScreen: whether a single-player game pauses while this screen is open. */
    public boolean m_7043_() {
        return true;
    }

    /** removed: the screen is being replaced or closed. */
    public void m_7861_() {
    }
}
