// Stand-in for Forge's ConfigScreenHandler: the extension point through which a mod offers its config screen.
package net.minecraftforge.client;

import java.util.Objects;
import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ConfigScreenHandler {
    private ConfigScreenHandler() {
    }

    /** Builds the config screen from the game and the screen to return to. */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
        public ConfigScreenFactory {
            Objects.requireNonNull(screenFunction, "screenFunction");
        }
    }
}
