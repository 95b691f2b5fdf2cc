package com.alrinia.marshalscharge.client.hud.editor;

/** Places the HUD editor's control panel in the middle of the screen. */
public final class HudEditorPanelMath {
    private HudEditorPanelMath() {
    }

    /**
     * Centres a panel of the given size. On a screen smaller than the panel the top-left corner
     * is pinned at 0 so the panel's first rows, where the buttons start, stay on screen. Example:
     * a 78x122 panel on 480x270 lands at 201, 74.
     */
    public static Layout centered(int screenWidth, int screenHeight, int panelWidth, int panelHeight) {
        int width = Math.max(0, panelWidth);
        int height = Math.max(0, panelHeight);
        return new Layout(
                Math.max(0, (screenWidth - width) / 2),
                Math.max(0, (screenHeight - height) / 2),
                width,
                height);
    }

    /** The panel's rectangle in GUI pixels. */
    public record Layout(int x, int y, int width, int height) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }

        public int centerX() {
            return x + width / 2;
        }

        /**
         * Half-open bounds like the editor's previews, so a click on the right or bottom edge
         * belongs to whatever lies beyond it.
         */
        public boolean contains(double pointX, double pointY) {
            return pointX >= x && pointX < right() && pointY >= y && pointY < bottom();
        }
    }
}
