package com.evbetor.iapp.ui.bookstore.adapter

// The first item fills the whole row, the others take one span each
class BookGridSpanSizeLookup(private val grid: com.alibaba.android.vlayout.a.g) : com.alibaba.android.vlayout.a.g.b() {
    /**
     * Offset 0 here must be the item that getItemViewType marks as 2, so change both together.
     */
    override fun a(position: Int): Int {
        val pos = position - a()
        return if (pos == 0) grid.d() else 1
    }
}
