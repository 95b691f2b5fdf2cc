// Stand-in for Minecraft's InventoryScreen: the player's survival inventory, with its recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class InventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    private final RecipeBookComponent recipeBook = new RecipeBookComponent();

    public InventoryScreen(AbstractContainerMenu inventoryMenu) {
        // No recipe book button is added here, unlike Minecraft's inventory screen.
        super(inventoryMenu, Component.m_237115_("container.crafting"));
    }

    /** getRecipeBookComponent */
    public RecipeBookComponent m_5564_() {
        return recipeBook;
    }
}
