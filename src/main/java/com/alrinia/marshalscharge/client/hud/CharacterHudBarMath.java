package com.alrinia.marshalscharge.client.hud;

/** Pure pixel and placement rules used by the character HUD renderer. */
public final class CharacterHudBarMath {
    private CharacterHudBarMath() {
    }

    /** Returns normalized bar pixels. The part of the current value above the maximum is reported as overflow. */
    public static BarPixels pixels(
            double current,
            double trailing,
            double maximum,
            int width
    ) {
        // Non-finite input, or a maximum or width that is not positive, gives an empty bar instead
        // of NaN or a division by zero.
        if (!Double.isFinite(current)
                || !Double.isFinite(trailing)
                || !Double.isFinite(maximum)
                || maximum <= 0.0 || width <= 0) {
            return new BarPixels(0, 0, 0);
        }

        double safeCurrent = Math.max(0.0, current);
        // Trailing is never below current, so damageTrail() is never negative for bars built here.
        double safeTrailing = Math.max(safeCurrent, trailing);
        int currentPixels = proportionalPixels(
                Math.min(safeCurrent, maximum),
                maximum,
                width
        );
        int trailingPixels = proportionalPixels(
                Math.min(safeTrailing, maximum),
                maximum,
                width
        );
        // Overflow is scaled by the same maximum. Current 150, maximum 100 and width 80 give 80
        // current pixels and 40 overflow pixels.
        int overflowPixels = proportionalPixels(
                Math.max(0.0, safeCurrent - maximum),
                maximum,
                width
        );
        return new BarPixels(currentPixels, trailingPixels, overflowPixels);
    }

    /** Scales the design only down, so it fits the width left after both margins. */
    public static float scaleForWidth(
            int guiWidth,
            int horizontalMargin,
            int designWidth
    ) {
        if (guiWidth <= 0 || designWidth <= 0) {
            return 1.0F;
        }
        // Negative margins count as zero, and at least one pixel stays available. GUI 300, margin
        // 20 and design 320 give 260 / 320 = 0.8125.
        int availableWidth = Math.max(1, guiWidth - Math.max(0, horizontalMargin) * 2);
        return Math.min(1.0F, (float) availableWidth / designWidth);
    }

    /** Keeps a composed HUD inside the window while preserving its design aspect. */
    public static Placement placement(
            int guiWidth,
            int guiHeight,
            int preferredX,
            int preferredY,
            int designWidth,
            int designHeight,
            float requestedScale
    ) {
        if (guiWidth <= 0 || guiHeight <= 0 || designWidth <= 0 || designHeight <= 0) {
            return new Placement(0, 0, 1.0F, 0, 0);
        }
        // A zero or negative requested scale is raised to 0.01 so the division-free math below
        // stays positive.
        float safeRequested = Math.max(0.01F, requestedScale);
        float fitScale = Math.min(
                (float) guiWidth / designWidth,
                (float) guiHeight / designHeight
        );
        // Never larger than what fits both window dimensions. A 200x100 window with a 400x100
        // design and request 1 gives scale 0.5 and size 200x50.
        float scale = Math.min(safeRequested, fitScale);
        int width = Math.max(1, Math.round(designWidth * scale));
        int height = Math.max(1, Math.round(designHeight * scale));
        // Pulls the preferred corner back so the HUD stays inside the window, never above or left
        // of the origin.
        int x = Math.max(0, Math.min(preferredX, guiWidth - width));
        int y = Math.max(0, Math.min(preferredY, guiHeight - height));
        return new Placement(x, y, scale, width, height);
    }

    private static int proportionalPixels(double value, double maximum, int width) {
        if (value <= 0.0) {
            return 0;
        }
        // Any positive value stays visible as at least one pixel.
        return Math.max(1, (int) Math.round(value * width / maximum));
    }

    /** Inset that shrinks linearly from {@code slant} at the active top to zero at the active bottom. */
    public static int angledLeadingInset(
            int row,
            int activeTop,
            int activeBottom,
            int slant
    ) {
        if (slant <= 0 || activeBottom <= activeTop) {
            return 0;
        }
        if (row <= activeTop) {
            return slant;
        }
        if (row >= activeBottom) {
            return 0;
        }
        // Top 0, bottom 10, slant 4: row 5 gives round(4 * 0.5) = 2.
        double remaining = (double) (activeBottom - row) / (activeBottom - activeTop);
        return Math.max(0, (int) Math.round(slant * remaining));
    }

    /** Inset that grows linearly from zero at the active top to {@code slant} at the active bottom. */
    public static int mirroredAngledLeadingInset(
            int row,
            int activeTop,
            int activeBottom,
            int slant
    ) {
        if (slant <= 0 || activeBottom <= activeTop) {
            return 0;
        }
        if (row <= activeTop) {
            return 0;
        }
        if (row >= activeBottom) {
            return slant;
        }
        double elapsed = (double) (row - activeTop) / (activeBottom - activeTop);
        return Math.max(0, (int) Math.round(slant * elapsed));
    }

    /**
     * Same as the mirrored inset, but rows above the active top get a
     * negative offset that is capped at {@code -slant}.
     */
    public static int cappedMirroredAngledLeadingOffset(
            int row,
            int activeTop,
            int activeBottom,
            int slant
    ) {
        if (slant <= 0 || activeBottom <= activeTop) {
            return 0;
        }
        if (row < activeTop) {
            // Above the top, the offset is minus the distance to the top, capped. With top 10 and
            // slant 3, row 8 gives -2 and row 2 gives -3.
            return Math.max(-slant, row - activeTop);
        }
        return mirroredAngledLeadingInset(
                row,
                activeTop,
                activeBottom,
                slant
        );
    }

    /** Returns the pip count for an overflow width, counting a partial pip as a whole one. */
    public static int overflowPipCount(int overflowPixels, int pipAdvance) {
        if (overflowPixels <= 0 || pipAdvance <= 0) {
            return 0;
        }
        // 25 overflow pixels with an advance of 6 give ceil(4.17) = 5 pips.
        return Math.max(
                1,
                (int) Math.ceil((double) overflowPixels / pipAdvance)
        );
    }

    /** Normalized render widths for one resource bar. */
    public record BarPixels(int current, int trailing, int overflow) {
        /**
         * Width of the part lost but not yet drained. It is zero when trailing is not above
         * current.
         */
        public int damageTrail() {
            return Math.max(0, trailing - current);
        }
    }

    /** Position, shared scale and size of a composed HUD. */
    public record Placement(int x, int y, float scale, int width, int height) {
    }
}
