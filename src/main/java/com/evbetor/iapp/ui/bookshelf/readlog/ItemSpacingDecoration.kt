/*
 * Gives the first list item 13 dp of top space, converted to pixels, and leaves other items'
 * offsets unchanged.
 */
package com.evbetor.iapp.ui.bookshelf.readlog

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import vcokey.io.component.utils.DensityUtils

class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
    // Adds top spacing above the first item only
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // A view with no known adapter position gets -1 here and no extra space.
        if (parent.getChildAdapterPosition(view) == 0)
            outRect.top = DensityUtils.dpToPx(13)
    }
}
