/*
 * Defines the single open-book KeyMapping, registers it when RegisterKeyMappingsEvent is posted on
 * the mod bus, and exposes it through open(). The same instance is read by the tick handler to
 * open the book and by ClassBookQuestScreen to close it.
 */
package com.alrinia.marshalscharge.client.classbook;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ClientClassBookKeyMapping {
    // Default key: B
    private static final KeyMapping OPEN = new KeyMapping("key.marshals_charge.open_class_book",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, "key.categories.marshals_charge");

    private ClientClassBookKeyMapping() {
    }

    @SubscribeEvent
    public static void registerKeyMapping(RegisterKeyMappingsEvent event) {
        event.register(OPEN);
    }

    /**
     * Returns the shared registered instance, so every caller sees the same binding and press
     * state.
     */
    public static KeyMapping open() {
        return OPEN;
    }
}
