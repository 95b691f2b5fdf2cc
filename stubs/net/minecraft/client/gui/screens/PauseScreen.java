// Stand-in for Minecraft's PauseScreen.
package net.minecraft.client.gui.screens;

public class PauseScreen extends net.minecraft.client.gui.screens.Screen {
}
