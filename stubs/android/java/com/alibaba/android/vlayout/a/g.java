// Replacement for vlayout's GridLayoutHelper (not served by any registry), under the short names
// the bookstore adapters use: a grid of d() columns; a(SpanSizeLookup) sets item widths in
// columns, f(gap) the space between rows and columns.
package com.alibaba.android.vlayout.a;

import com.alibaba.android.vlayout.c;

public class g extends c {
    /** SpanSizeLookup: a(position) is the span of the item at that adapter position. */
    public abstract static class b {
        private int startPosition;

        public abstract int a(int position);

        /** The section's first adapter position. */
        public int a() {
            return startPosition;
        }

        public void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }
    }

    private final int spanCount;
    private b lookup;

    public g(int spanCount) {
        this.spanCount = spanCount;
    }

    public int d() {
        return spanCount;
    }

    public void a(b lookup) {
        this.lookup = lookup;
    }

    public void f(int gap) {
        this.gap = gap;
    }

    /** Rows here are never stretched to fill, which is what the callers ask for (false). */
    public void a(boolean autoExpand) {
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
            span = Math.max(1, Math.min(spanCount, lookup == null ? 1 : lookup.a(start + j)));
            if (column + span > spanCount) {
                column = 0;
                row++;
            }
        }
        return new int[]{column, row, span};
    }
}
