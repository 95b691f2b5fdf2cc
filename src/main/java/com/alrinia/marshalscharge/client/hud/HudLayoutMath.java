/*
 * Places movable HUD groups by anchor. layout turns an anchor fraction and a stored offset into a
 * clamped top-left position, offsetsForPosition inverts that after a drag, and nearestAnchor picks
 * the anchor a dropped group should snap to. Offsets are kept in reference pixels and multiplied
 * by the responsive scale, so both conversions must use the same scale to round-trip.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.config.HudAnchor;

/** Resolution-independent anchor placement for individually movable HUD groups. */
public final class HudLayoutMath {
    private HudLayoutMath() {
    }

    /** Returns render coordinates for one movable HUD group after applying responsive scale. */
    public static Layout layout(int viewportWidth, int viewportHeight, int renderedWidth, int renderedHeight,
                                HudAnchor anchor, int referenceOffsetX, int referenceOffsetY, float responsiveScale) {
        // Negative viewport sizes become zero, and the group is never treated as larger than the
        // viewport, so the free space computed below is never negative.
        int safeViewportWidth = Math.max(0, viewportWidth);
        int safeViewportHeight = Math.max(0, viewportHeight);
        int safeWidth = Math.max(0, Math.min(renderedWidth, safeViewportWidth));
        int safeHeight = Math.max(0, Math.min(renderedHeight, safeViewportHeight));
        float safeResponsiveScale = responsiveScale > 0 ? responsiveScale : 1.0F;

        // The anchor fraction picks a point in the free space: with a viewport of 400, a width of
        // 100 and a horizontal fraction of 1.0, baseX is 300. An offset of -10 at scale 1.5 gives
        // 285, which is then clamped to 0..300 to stay on screen.
        int baseX = Math.round(anchor.horizontal() * (safeViewportWidth - safeWidth));
        int baseY = Math.round(anchor.vertical() * (safeViewportHeight - safeHeight));
        int preferredX = baseX + Math.round(referenceOffsetX * safeResponsiveScale);
        int preferredY = baseY + Math.round(referenceOffsetY * safeResponsiveScale);
        return new Layout(
                clamp(preferredX, 0, Math.max(0, safeViewportWidth - safeWidth)),
                clamp(preferredY, 0, Math.max(0, safeViewportHeight - safeHeight)),
                safeWidth,
                safeHeight);
    }

    /** Converts a dragged top-left render position back to the current anchor's offset. */
    public static Offsets offsetsForPosition(int viewportWidth, int viewportHeight, int renderedWidth, int renderedHeight,
                                             HudAnchor anchor, int x, int y, float responsiveScale) {
        int safeWidth = Math.max(0, Math.min(renderedWidth, Math.max(0, viewportWidth)));
        int safeHeight = Math.max(0, Math.min(renderedHeight, Math.max(0, viewportHeight)));
        // Computes the same base as layout, so dragging to 285 in that example yields (285 - 300)
        // / 1.5 = -10.
        int baseX = Math.round(anchor.horizontal() * (Math.max(0, viewportWidth) - safeWidth));
        int baseY = Math.round(anchor.vertical() * (Math.max(0, viewportHeight) - safeHeight));
        float safeResponsiveScale = responsiveScale > 0 ? responsiveScale : 1.0F;
        return new Offsets(
                Math.round((x - baseX) / safeResponsiveScale),
                Math.round((y - baseY) / safeResponsiveScale));
    }

    /** Chooses the nearest edge or center after a drag using one third of the screen as each boundary. */
    public static HudAnchor nearestAnchor(int viewportWidth, int viewportHeight, int renderedWidth, int renderedHeight,
                                          int x, int y) {
        // Uses the group's center rather than its corner, so snapping follows where the bulk of
        // the group sits.
        float centerX = x + renderedWidth * 0.5F;
        float centerY = y + renderedHeight * 0.5F;
        float horizontal = axisFraction(centerX, viewportWidth);
        float vertical = axisFraction(centerY, viewportHeight);
        // Falls back to CENTER when no anchor has that exact pair of fractions.
        for (HudAnchor anchor : HudAnchor.values()) {
            if (anchor.horizontal() == horizontal && anchor.vertical() == vertical) {
                return anchor;
            }
        }
        return HudAnchor.CENTER;
    }

    private static float axisFraction(float center, int extent) {
        // An empty axis counts as the middle. Otherwise a center at 100 of 400 (0.25) maps to 0,
        // one at 200 (0.5) maps to 0.5, and one at 300 (0.75) maps to 1.
        if (extent <= 0) {
            return 0.5F;
        }
        float fraction = center / extent;
        if (fraction < 1.0F / 3.0F) {
            return 0.0F;
        }
        return fraction > 2.0F / 3.0F ? 1.0F : 0.5F;
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    public record Layout(int x, int y, int width, int height) {
    }

    public record Offsets(int x, int y) {
    }
}
