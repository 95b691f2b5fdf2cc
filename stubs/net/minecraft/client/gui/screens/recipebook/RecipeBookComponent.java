// Stand-in for Minecraft's RecipeBookComponent: the recipe book beside an inventory, open or closed.
package net.minecraft.client.gui.screens.recipebook;

public class RecipeBookComponent {
    /** The book starts closed and nothing in the stand-in opens it. */
    private boolean visible;

    /** isVisible */
    public boolean m_100385_() {
        return visible;
    }
}
