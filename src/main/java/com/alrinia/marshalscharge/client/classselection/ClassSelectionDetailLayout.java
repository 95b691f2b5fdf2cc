/*
 * Computes the rectangles for a class-selection detail area: calculate splits the area into a
 * summary column and an ability column, then stacks ABILITY_COUNT rows of icon plus text down the
 * ability column. The two body-text helpers convert between screen pixels and text drawn at
 * BODY_TEXT_SCALE, and Rect supplies the edge, containment and overlap checks the rectangles are
 * tested with. Everything is static and keeps no state between calls.
 */
package com.alrinia.marshalscharge.client.classselection;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure geometry for the class-selection detail columns: a summary column on the
 * left and four ability rows on the right.
 */
final class ClassSelectionDetailLayout {

    static final int ABILITY_COUNT = 4;
    static final float BODY_TEXT_SCALE = 0.8F;

    private static final int FONT_LINE_HEIGHT = 10;

    private ClassSelectionDetailLayout() {
    }

    static Layout calculate(int x, int y, int width, int height) {
        if (width < 160 || height < 120) {
            throw new IllegalArgumentException("Class detail area is too small");
        }
        int gap = clamp(width / 30, 8, 22);
        // The ability column takes about half the width, held between 90 and 360; for width 400
        // the gap is 13 and abilities get 210, leaving 177 for the summary.
        int abilityWidth = Math.min(360, Math.max(90, (width + 20) / 2));
        int summaryWidth = width - gap - abilityWidth;
        // At the minimum width of 160 the gap is 8 and abilities get 90, which would leave 62, so
        // the summary is raised to 80 and abilities shrink to 72.
        if (summaryWidth < 80) {
            summaryWidth = 80;
            abilityWidth = width - gap - summaryWidth;
        }

        Rect summary = new Rect(x, y, summaryWidth, height);
        Rect abilities = new Rect(x + summaryWidth + gap, y, abilityWidth, height);
        int rowHeight = height / ABILITY_COUNT;
        int iconSize = clamp(rowHeight - 8, 30, 54);
        List<AbilityRow> rows = new ArrayList<>(ABILITY_COUNT);
        for (int index = 0; index < ABILITY_COUNT; index++) {
            int rowY = y + index * rowHeight;
            // The last row absorbs the remainder of the integer division: height 203 gives rows of
            // 50 and a last row of 53.
            int actualHeight = index == ABILITY_COUNT - 1 ? y + height - rowY : rowHeight;
            int iconY = rowY + Math.max(0, (actualHeight - iconSize) / 2);
            Rect icon = new Rect(abilities.x(), iconY, iconSize, iconSize);
            Rect text = new Rect(
                icon.right() + 8,
                rowY + 2,
                Math.max(1, abilities.right() - icon.right() - 8),
                Math.max(30, actualHeight - 4));
            rows.add(new AbilityRow(icon, text));
        }
        return new Layout(summary, abilities, List.copyOf(rows));
    }

    /** Converts a scaled draw width into the unscaled wrapping width required by GuiGraphics. */
    static int bodyTextWrapWidth(int availableWidth) {
        // Text drawn at scale 0.8 needs a wrap width divided by that scale: 100 available pixels
        // wrap at 125 unscaled, and the result is never below 20.
        return Math.max(20, (int) Math.floor(availableWidth / BODY_TEXT_SCALE));
    }

    /** Height in screen pixels of the given number of body text lines at the body text scale. */
    static int bodyTextHeight(int lineCount) {
        if (lineCount < 0) {
            throw new IllegalArgumentException("Line count cannot be negative");
        }
        // Three lines take ceil(3 × 10 × 0.8) = 24 pixels, and zero lines give 0.
        return (int) Math.ceil(lineCount * FONT_LINE_HEIGHT * BODY_TEXT_SCALE);
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    record Layout(Rect summary, Rect abilities, List<AbilityRow> abilityRows) {
    }

    record AbilityRow(Rect icon, Rect text) {
    }

    record Rect(int x, int y, int width, int height) {
        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }

        boolean contains(Rect other) {
            return other.x() >= x && other.y() >= y
                && other.right() <= right() && other.bottom() <= bottom();
        }

        /**
         * Edges are exclusive here, so two rectangles that only share a border do not overlap,
         * while contains accepts shared edges.
         */
        boolean overlaps(Rect other) {
            return x < other.right() && right() > other.x()
                && y < other.bottom() && bottom() > other.y();
        }
    }
}
