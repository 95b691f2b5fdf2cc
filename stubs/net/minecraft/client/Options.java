// Stand-in for Minecraft's Options: the client settings the mod reads (hide GUI, GUI scale) and the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public class Options {
    /** hideGui: F1 hides the HUD. */
    public boolean f_92062_;
    /** keyShift: crouch. */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    /** The attack key, so input events can tell which interaction a key starts. */
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    /** 0 means automatic. */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

    public OptionInstance<Integer> m_231928_() {
        return guiScale;
    }
}
