// Stand-in for Minecraft's KeyMapping: a named key binding with its down state and a count of presses not yet consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    /** Every mapping by name, so a key can be pressed by its name (the host's {@code key NAME}). */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final InputConstants.Type type;
    private final int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.type = Objects.requireNonNull(type, "type");
        this.key = keyCode;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    public static Optional<KeyMapping> byName(String name) {
        synchronized (ALL) {
            return Optional.ofNullable(ALL.get(name));
        }
    }

    /** The key it is bound to, for the host to hand to an open screen. */
    public int keyCode() {
        return key;
    }

    /** One press: counted until consumed, like a tap between two ticks. */
    public void click() {
        // Minecraft's click is static and counts a press for whichever mapping the given key is
        // bound to.
        clickCount++;
    }

    public void setDown(boolean held) {
        down = held;
    }

    /** consumeClick: true once per press not yet consumed. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** isDown. */
    public boolean m_90857_() {
        return down;
    }

    /** matches: whether a keyboard event is this mapping's key. */
    public boolean m_90832_(int keyCode, int scanCode) {
        return type == InputConstants.Type.KEYSYM ? keyCode == key : type == InputConstants.Type.SCANCODE && scanCode == key;
    }

    /** The bound key's label: the letter or digit itself, otherwise its translation key. */
    public Component m_90863_() {
        if (type == InputConstants.Type.MOUSE) {
            return switch (key) {
                case GLFW.GLFW_MOUSE_BUTTON_LEFT -> Component.m_237115_("key.mouse.left");
                case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> Component.m_237115_("key.mouse.right");
                case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> Component.m_237115_("key.mouse.middle");
                default -> Component.m_237110_("key.mouse", key + 1);
            };
        }
        if ((key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) || (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9)) {
            return Component.m_237113_(String.valueOf((char) key));
        }
        // Minecraft's keys use named translation keys such as key.keyboard.left.shift; this one
        // ends in the numeric key code.
        return Component.m_237115_("key.keyboard." + key);
    }
}
