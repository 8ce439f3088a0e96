/*
 * Lays out books in a three-column grid section. The first book gets a full-width detailed cell,
 * and every later book gets a one-span cover cell. BookGridSpanSizeLookup sets the span of each
 * cell, and getItemViewType picks the matching layout, so both must treat position 0 as the
 * special case. setBooks installs the list that the item count, the ids and the binding all read.
 */
package com.evbetor.iapp.ui.bookstore.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.evbetor.iapp.R
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.util.NumberFormatUtil
import vcokey.io.component.graphic.ImageLoader
import vcokey.io.component.utils.DensityUtils

class BookGridAdapter : BaseBookAdapter() {
    override fun createLayoutHelper(): com.alibaba.android.vlayout.LayoutHelper {
        // Three spans per row, with 16dp side padding, 8dp below the section and a 22dp gap
        // between cells.
        val gridLayoutHelper = com.alibaba.android.vlayout.layout.GridLayoutHelper(3)
        gridLayoutHelper.setSpanSizeLookup(BookGridSpanSizeLookup(gridLayoutHelper))
        gridLayoutHelper.setPaddingLeft(DensityUtils.dpToPx(16))
        gridLayoutHelper.setPaddingRight(DensityUtils.dpToPx(16))
        gridLayoutHelper.setPaddingBottom(DensityUtils.dpToPx(8))
        gridLayoutHelper.setGap(DensityUtils.dpToPx(22))
        gridLayoutHelper.setAutoExpand(false)
        return gridLayoutHelper
    }

    fun createBookHolder(parent: ViewGroup, viewType: Int): BookHolder {
        // Type 1 gets the compact cover layout. Any other type, which here can only be 2, gets the
        // detailed layout.
        val layoutId = if (viewType == 1) R.layout.store_item_book_1 else R.layout.store_item_book_2
        return BookHolder(LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
                .apply { isClickable = true })
    }

    fun bindBookHolder(holder: BookHolder, position: Int) {
        val context = holder.itemView.context
        val book = bookList[position]
        holder.name?.text = book.name
        // Every cell shows a cover, so the cover view is force-unwrapped and both layouts must
        // contain one. The placeholder stays until the loaded image cross-fades in.
        ImageLoader.with(context).load(book.cover)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .apply(com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.default_cover))
                .into(holder.cover!!)
        // Only the detailed cell fills intro, subcategory and word count. The word count is
        // whatever NumberFormatUtil.formatCount returns, followed by 字.
        if (holder.itemViewType == 2) {
            holder.desc?.text = book.intro
            holder.category?.text = book.subcategory
            holder.words?.text = "%s字".format(NumberFormatUtil.formatCount(book.wordsCount))
        }
    }

    private var bookList: List<Book> = emptyList()

    override fun setBooks(books: List<Book>) {
        bookList = books
        // The whole list is replaced, so every visible cell is rebound rather than updated item by
        // item.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = bookList.size

    override fun getItemId(position: Int): Long = bookList[position].id.toLong()

    // The first item uses the detailed layout, the rest the compact one
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 2 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookHolder {
        return createBookHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: BookHolder, position: Int) {
        bindBookHolder(holder, position)
    }
}
