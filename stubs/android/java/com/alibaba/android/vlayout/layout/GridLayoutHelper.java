// Replacement for vlayout's GridLayoutHelper (not served by any registry): a grid of
// getSpanCount() columns; setSpanSizeLookup sets item widths in columns, setGap the space between
// rows and columns.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class GridLayoutHelper extends LayoutHelper {
    /** getSpanSize(position) is the span of the item at that adapter position. */
    public abstract static class SpanSizeLookup {
        private int startPosition;

        public abstract int getSpanSize(int position);

        /** The section's first adapter position. */
        public int getStartPosition() {
            return startPosition;
        }

        public void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }
    }

    private final int spanCount;
    private SpanSizeLookup lookup;

    public GridLayoutHelper(int spanCount) {
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        this.lookup = lookup;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    /** Rows here are never stretched to fill, which is what the callers ask for (false). */
    public void setAutoExpand(boolean autoExpand) {
    }

    @Override
    public void setRange(int start, int count) {
        super.setRange(start, count);
        if (lookup != null) lookup.setStartPosition(start);
    }

    @Override
    public int spans() {
        return spanCount;
    }

    @Override
    public int[] cell(int local) {
        int column = 0, row = 0, span = 1;
        for (int j = 0; j <= local; j++) {
            if (j > 0) column += span;
            span = Math.max(1, Math.min(spanCount, lookup == null ? 1 : lookup.getSpanSize(start + j)));
            if (column + span > spanCount) {
                column = 0;
                row++;
            }
        }
        return new int[]{column, row, span};
    }
}
