package com.alrinia.marshalscharge.client.config;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Offers {@link MarshalChargeConfigScreen} as this mod's config screen in the Mods list. That
 * button is the only way to reach the config screen and, through it, the HUD editor.
 */
public final class ClientConfigScreenRegistration {
    private ClientConfigScreenRegistration() {
    }

    /**
     * Called once from the mod constructor on the client only, so the screen classes are never
     * loaded on a dedicated server.
     */
    public static void register() {
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (minecraft, parent) -> new MarshalChargeConfigScreen(parent)));
    }
}
