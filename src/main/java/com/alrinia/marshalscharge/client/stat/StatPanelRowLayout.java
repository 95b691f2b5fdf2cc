package com.alrinia.marshalscharge.client.stat;

final class StatPanelRowLayout {

    static final int ROWS_TOP_OFFSET = 49;
    static final int APPLY_BOTTOM_OFFSET = 50;
    static final int ROW_HEIGHT = 20;

    private StatPanelRowLayout() {
    }

    /** Returns whole rows so row widgets never cross the Apply strip. */
    static int visibleRows(int panelHeight) {
        // With height 226, applyTop is 176 and (176 - 49) / 20 gives 6 rows. At least one row is
        // always returned.
        int applyTop = panelHeight - APPLY_BOTTOM_OFFSET;
        return Math.max(1, (applyTop - ROWS_TOP_OFFSET) / ROW_HEIGHT);
    }
}
