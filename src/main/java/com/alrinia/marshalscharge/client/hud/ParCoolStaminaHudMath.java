package com.alrinia.marshalscharge.client.hud;

/** Geometry helpers for the mirrored ParCool stamina HUD. */
public final class ParCoolStaminaHudMath {
    private ParCoolStaminaHudMath() {
    }

    /** Converts a left inset into the matching right-anchored root position. */
    public static int mirroredRootX(int guiWidth, int leftRootX) {
        if (guiWidth <= 0) {
            return 0;
        }
        // E.g. width 320 and inset 10 give 310; the inset is clamped to 0..guiWidth first.
        return guiWidth - Math.max(0, Math.min(leftRootX, guiWidth));
    }

    /** Returns the filled pixel width for the given stamina. */
    public static int visiblePixels(double stamina, double maximum, int width) {
        // Stamina is passed as both values, and only the current width is used.
        return CharacterHudBarMath.pixels(stamina, stamina, maximum, width).current();
    }

    /** Visible width of one source row after the mirrored angled leading offset. */
    public static int angledRowWidth(int visibleWidth, int row, int activeTop, int activeBottom, int slant) {
        // Never negative, even when the slant offset exceeds the visible width.
        return Math.max(0, visibleWidth - CharacterHudBarMath.cappedMirroredAngledLeadingOffset(
                row, activeTop, activeBottom, slant));
    }
}
