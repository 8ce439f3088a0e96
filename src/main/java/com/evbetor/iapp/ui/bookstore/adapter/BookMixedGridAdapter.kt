/*
 * Lays out books in a three-column grid section. The first three books form a row of cover cells,
 * and the remaining books are full-width text rows with a label tag and a status.
 * BookMixedSpanSizeLookup gives relative positions 0 to 2 one span each and the rest all three
 * spans. getItemViewType uses the same threshold of three to pick type 1 or 3, so the two must
 * change together. setBooks installs the list that counting, ids and binding read.
 */
package com.evbetor.iapp.ui.bookstore.adapter

import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evbetor.iapp.R
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.ui.bookstore.widget.RoundTagDrawable
import vcokey.io.component.graphic.ImageLoader
import vcokey.io.component.utils.DensityUtils

class BookMixedGridAdapter : BaseBookAdapter() {
    override fun createLayoutHelper(): com.alibaba.android.vlayout.LayoutHelper {
        // Three spans per row with a 22dp gap. For five books, positions 0, 1 and 2 share the
        // first row, and positions 3 and 4 each take a full row.
        val gridLayoutHelper = com.alibaba.android.vlayout.layout.GridLayoutHelper(3)
        gridLayoutHelper.setSpanSizeLookup(BookMixedSpanSizeLookup(gridLayoutHelper))
        gridLayoutHelper.setPaddingLeft(DensityUtils.dpToPx(16))
        gridLayoutHelper.setPaddingRight(DensityUtils.dpToPx(16))
        gridLayoutHelper.setGap(DensityUtils.dpToPx(22))
        gridLayoutHelper.setPaddingBottom(DensityUtils.dpToPx(8))
        gridLayoutHelper.setAutoExpand(false)
        return gridLayoutHelper
    }

    fun createBookHolder(parent: ViewGroup, viewType: Int): BookHolder {
        // Type 1 inflates the cover cell. Any other type, which here can only be 3, inflates the
        // list row.
        val layoutId = if (viewType == 1) R.layout.store_item_book_1 else R.layout.store_item_book_3
        return BookHolder(LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
                .apply { isClickable = true })
    }

    fun bindBookHolder(holder: BookHolder, position: Int) {
        val context = holder.itemView.context
        val book = bookList[position]
        holder.name?.text = book.name
        // Only cover cells load an image, so the list-row layout needs no cover view. In the
        // type-1 layout the cover view is force-unwrapped and must exist.
        if (holder.itemViewType == 1) {
            ImageLoader.with(context).load(book.cover)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .apply(com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.default_cover))
                    .into(holder.cover!!)
        }
        // List rows get intro, tag and status. A null or empty label falls back to the fixed text,
        // and every branch sets the tag, so recycled rows don't keep stale values.
        if (holder.itemViewType == 3) {
            holder.desc?.text = book.intro
            if (book.label != null && book.label?.isNotEmpty() == true) {
                val spanString = SpannableString(book.label)
                // The drawable spans the whole label as its rounded background, padded 4dp
                // sideways and 1dp vertically. tagColor() is passed for both colour arguments.
                val rtd = RoundTagDrawable(tagColor(), tagColor())
                val padH = DensityUtils.dpToPx(4)
                val padV = DensityUtils.dpToPx(1)
                rtd.setPadding(padH, padV, padH, padV)
                spanString.setSpan(rtd, 0, spanString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                holder.tag?.text = spanString
            } else {
                holder.tag?.text = "言情"
            }
            // Status 1 hides the status view, and any other value shows it with the second text.
            // Both lines run on every bind of a list row.
            holder.status?.visibility = if (book.status == 1) View.GONE else View.VISIBLE
            holder.status?.text = if (book.status == 1) "连载" else "完结"
        }
    }

    private var bookList: List<Book> = emptyList()

    override fun setBooks(books: List<Book>) {
        bookList = books
        // Replacing the list rebinds everything, so the first three books of the new list become
        // the cover cells.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = bookList.size

    override fun getItemId(position: Int): Long = bookList[position].id.toLong()

    // The first three items are cover cells, the rest list rows
    override fun getItemViewType(position: Int): Int {
        return if (position < 3) 1 else 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookHolder {
        return createBookHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: BookHolder, position: Int) {
        bindBookHolder(holder, position)
    }
}
