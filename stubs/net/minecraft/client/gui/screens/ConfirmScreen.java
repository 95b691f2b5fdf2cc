// Stand-in for Minecraft's ConfirmScreen.
package net.minecraft.client.gui.screens;

public class ConfirmScreen extends net.minecraft.client.gui.screens.Screen {
}
