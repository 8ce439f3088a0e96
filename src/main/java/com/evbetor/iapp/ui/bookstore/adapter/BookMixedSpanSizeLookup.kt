package com.evbetor.iapp.ui.bookstore.adapter

// The first three items take one span each, the others fill the whole row
class BookMixedSpanSizeLookup(private val grid: com.alibaba.android.vlayout.layout.GridLayoutHelper) : com.alibaba.android.vlayout.layout.GridLayoutHelper.SpanSizeLookup() {
    /**
     * Offsets 0 to 2 must line up with the cover cells from BookMixedGridAdapter.getItemViewType,
     * so change the 3 in both places.
     */
    override fun getSpanSize(position: Int): Int {
        val pos = position - startPosition
        return if (pos < 3) 1 else grid.spanCount
    }
}
