/*
 * Fixed design-space sizes for the party HUD, plus the row-count and health-width rules that the
 * overlay draws with.
 */
package com.alrinia.marshalscharge.client.hud;

public final class PartyHudLayoutMath {
    public static final int DESIGN_WIDTH = 555;
    public static final int ROW_HEIGHT = 111;
    public static final int MAX_ROWS = 3;
    public static final float AUTHORED_SCALE = 0.187F;
    /**
     * Reference size at the authored scale: 555 x 0.187 rounds to 104 pixels wide, and 333 x 0.187
     * rounds to 62 pixels tall.
     */
    public static final int REFERENCE_WIDTH = Math.round(DESIGN_WIDTH * AUTHORED_SCALE);
    public static final int REFERENCE_HEIGHT = Math.round(MAX_ROWS * ROW_HEIGHT * AUTHORED_SCALE);

    private PartyHudLayoutMath() {}

    public static int designHeight(int rowCount) {
        return Math.max(0, Math.min(MAX_ROWS, rowCount)) * ROW_HEIGHT;
    }

    /**
     * Any positive finite fraction shows at least one pixel, so 0.001 of 377 (0.377) still draws
     * 1. The result never exceeds width.
     */
    public static int healthPixels(double fraction, int width) {
        if (!Double.isFinite(fraction) || fraction <= 0.0 || width <= 0) {
            return 0;
        }
        return Math.max(1, Math.min(width, (int) Math.round(fraction * width)));
    }
}
