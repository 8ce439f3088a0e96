package com.evbetor.iapp.ui.bookstore.adapter

// The first three items take one span each, the others fill the whole row
class BookMixedSpanSizeLookup(private val grid: com.alibaba.android.vlayout.a.g) : com.alibaba.android.vlayout.a.g.b() {
    /**
     * Offsets 0 to 2 must line up with the cover cells from BookMixedGridAdapter.getItemViewType,
     * so change the 3 in both places.
     */
    override fun a(position: Int): Int {
        val pos = position - a()
        return if (pos < 3) 1 else grid.d()
    }
}
