package com.alrinia.marshalscharge.client.hud;

/** Pure layout for up to five aura slots. */
public final class AuraStatusHudMath {
    public static final int MAX_VISIBLE_AURAS = 5;
    public static final int SLOT_SIZE = 20;
    public static final int SLOT_GAP = 2;

    private AuraStatusHudMath() {
    }

    /** Centers the lane horizontally, shrinking only if it would otherwise leave the GUI bounds. */
    public static Layout layout(int guiWidth, int guiHeight, int auraCount, int yOffset, float scale) {
        // Counts outside the range 0 to 5 are clamped, so extra auras are never laid out.
        int count = Math.max(0, Math.min(MAX_VISIBLE_AURAS, auraCount));
        float requestedScale = Math.max(0.25F, Math.min(3.5F, scale));
        // With zero auras the width is 0, and the scale stays at the clamped request.
        int baseWidth = count == 0 ? 0 : count * SLOT_SIZE + (count - 1) * SLOT_GAP;
        // Shrink uniformly so the whole lane stays on screen.
        float fitScale = baseWidth > 0 && guiWidth > 0 && guiHeight > 0
                ? Math.min(requestedScale, Math.min(guiWidth / (float) baseWidth, guiHeight / (float) SLOT_SIZE))
                : requestedScale;
        int width = Math.round(baseWidth * fitScale);
        int height = Math.round(SLOT_SIZE * fitScale);
        int x = Math.max(0, (guiWidth - width) / 2);
        // A negative offset becomes 0, and the lane is kept from extending below the GUI.
        int y = Math.max(0, Math.min(Math.max(0, yOffset), Math.max(0, guiHeight - height)));
        return new Layout(x, y, fitScale, width, height, count);
    }

    public record Layout(int x, int y, float scale, int width, int height, int count) {
    }
}
