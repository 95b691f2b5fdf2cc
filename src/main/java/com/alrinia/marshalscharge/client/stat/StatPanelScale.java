package com.alrinia.marshalscharge.client.stat;

/** Uniform scaling of the stat panel to fit a target height. */
final class StatPanelScale {

    static final int DESIGN_WIDTH = 168;
    static final int DESIGN_HEIGHT = 226;

    private StatPanelScale() {
    }

    /** Never scales the texture above one source pixel per panel pixel. */
    static float forTargetHeight(int targetHeight) {
        // A target of 113 gives 0.5 and 300 gives 1.0. Targets below 1 count as 1, so the scale
        // stays positive.
        return Math.min(1.0F, Math.max(1, targetHeight) / (float) DESIGN_HEIGHT);
    }

    static int scaledWidth(float scale) {
        // At scale 0.5 this gives 84 wide and 113 high. Neither result drops below 1.
        return Math.max(1, Math.round(DESIGN_WIDTH * scale));
    }

    static int scaledHeight(float scale) {
        return Math.max(1, Math.round(DESIGN_HEIGHT * scale));
    }
}
