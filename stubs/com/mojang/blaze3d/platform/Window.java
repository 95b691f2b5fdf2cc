// Stand-in for blaze3d's Window: the framebuffer size and the GUI scale that turns it into GUI units.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private int guiScale = 1;

    public Window(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Window size must be positive: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
    }

    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }

    /**
     * 0 picks the largest scale that still leaves at least 320x240 GUI units, as the game's
     * automatic setting does; a requested scale is capped the same way.
     */
    public void setGuiScale(int requested) {
        // The real Window splits this: calculateScale finds the scale and setGuiScale only stores
        // it.
        int largest = 1;
        while (width / (largest + 1) >= 320 && height / (largest + 1) >= 240) {
            largest++;
        }
        guiScale = requested <= 0 ? largest : Math.min(requested, largest);
    }

    public int guiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int guiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
