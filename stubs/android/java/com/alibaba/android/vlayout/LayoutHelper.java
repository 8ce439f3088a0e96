// Replacement for vlayout's LayoutHelper (com.alibaba.android.vlayout, not served by any
// registry): how one section of a DelegateAdapter is laid out on the shared GridLayoutManager.
// This base lays one item per row, with the section's left, right and bottom padding.
package com.alibaba.android.vlayout;

import android.graphics.Rect;

public abstract class LayoutHelper {
    protected int paddingLeft;
    protected int paddingRight;
    protected int paddingBottom;
    protected int gap;
    protected int start;
    protected int count;

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    /** The section's first adapter position and item count. */
    public void setRange(int start, int count) {
        this.start = start;
        this.count = count;
    }

    /** Columns in one row of this section. */
    public int spans() {
        return 1;
    }

    /** {column, row, span} of the section's item {@code local}. */
    public int[] cell(int local) {
        return new int[]{0, local, 1};
    }

    /** Padding and gaps as item offsets, for a list {@code width} pixels wide. */
    public void getItemOffsets(Rect out, int local, int width) {
        int n = spans();
        int[] cell = cell(local);
        float column = (width - paddingLeft - paddingRight - (n - 1) * gap) / (float) n;
        float contentStart = paddingLeft + cell[0] * (column + gap);
        float contentEnd = contentStart + cell[2] * column + (cell[2] - 1) * gap;
        // The last item's cell runs to the end of its row (see DelegateAdapter).
        float cellEnd = local == count - 1 ? width : (cell[0] + cell[2]) * width / (float) n;
        out.set(Math.round(contentStart - cell[0] * width / (float) n), cell[1] > 0 ? gap : 0,
                Math.round(cellEnd - contentEnd), cell(count - 1)[1] == cell[1] ? paddingBottom : 0);
    }
}
