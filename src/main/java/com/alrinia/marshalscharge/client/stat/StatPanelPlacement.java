package com.alrinia.marshalscharge.client.stat;

/** Computes the stat panel's horizontal position to the left of the inventory screen. */
public final class StatPanelPlacement {

    public static final int RECIPE_BOOK_WIDTH = 147;
    /** Extra space reserved left of the recipe book for its tabs. */
    public static final int RECIPE_BOOK_TAB_OVERHANG = 30;
    public static final int GAP = 4;

    private StatPanelPlacement() {
    }

    /**
     * Returns the left edge of the inventory including the recipe book when it
     * is visible and not drawn as an overlay.
     */
    public static int outerInventoryLeft(
            int inventoryLeft,
            boolean recipeBookVisible,
            boolean recipeBookOverlaysInventory
    ) {
        // Without an overlay, the visible recipe book sits beside the inventory. With
        // inventoryLeft 200 the outer edge is 200 - 147 - 30 = 23.
        return recipeBookVisible && !recipeBookOverlaysInventory
                ? inventoryLeft - RECIPE_BOOK_WIDTH - RECIPE_BOOK_TAB_OVERHANG
                : inventoryLeft;
    }

    public static int fullPanelLeft(int outerInventoryLeft, int panelWidth) {
        if (panelWidth < 1) {
            throw new IllegalArgumentException("panelWidth must be positive");
        }
        // The result is not clamped and can go off screen. With outer 23 and width 168 it is 23 -
        // 168 - 4 = -149.
        return outerInventoryLeft - panelWidth - GAP;
    }
}
