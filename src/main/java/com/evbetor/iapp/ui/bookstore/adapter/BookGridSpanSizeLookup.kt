package com.evbetor.iapp.ui.bookstore.adapter

// The first item fills the whole row, the others take one span each
class BookGridSpanSizeLookup(private val grid: com.alibaba.android.vlayout.layout.GridLayoutHelper) : com.alibaba.android.vlayout.layout.GridLayoutHelper.SpanSizeLookup() {
    /**
     * Offset 0 here must be the item that getItemViewType marks as 2, so change both together.
     */
    override fun getSpanSize(position: Int): Int {
        val pos = position - startPosition
        return if (pos == 0) grid.spanCount else 1
    }
}
