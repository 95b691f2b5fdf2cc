// Stand-in for Minecraft's CreativeModeInventoryScreen: the creative inventory, with its smaller image.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public CreativeModeInventoryScreen(AbstractContainerMenu menu) {
        super(menu, Component.m_237115_("itemGroup.inventory"));
        imageWidth = 195;
        imageHeight = 136;
    }
}
