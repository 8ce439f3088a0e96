/*
 * Lays out books as a single-column section. Position 0 gets the detailed layout with cover,
 * subcategory and word count, and every later book gets a text row with a rounded label tag and a
 * status text. getItemViewType chooses type 2 or 3, and createBookHolder inflates the layout for
 * that type. bindBookHolder then fills only the views that type carries, and all three read the
 * list installed by setBooks.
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
import com.evbetor.iapp.util.NumberFormatUtil
import vcokey.io.component.graphic.ImageLoader
import vcokey.io.component.utils.DensityUtils

class BookLinearAdapter : BaseBookAdapter() {

    override fun createLayoutHelper(): com.alibaba.android.vlayout.LayoutHelper {
        // One column with 16dp side padding and 8dp below the section; no gap is set between rows.
        return com.alibaba.android.vlayout.layout.LinearLayoutHelper().apply {
            setPaddingLeft(DensityUtils.dpToPx(16))
            setPaddingRight(DensityUtils.dpToPx(16))
            setPaddingBottom(DensityUtils.dpToPx(8))
        }
    }

    fun createBookHolder(parent: ViewGroup, viewType: Int): BookHolder {
        // Type 3 gets the list-row layout. Anything else, which here can only be 2, gets the
        // detailed layout.
        val layoutId = if (viewType == 3) R.layout.store_item_book_3 else R.layout.store_item_book_2
        return BookHolder(LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
                .apply { isClickable = true })
    }

    fun bindBookHolder(holder: BookHolder, position: Int) {
        val context = holder.itemView.context
        val book = bookList[position]
        holder.name?.text = book.name
        // Name and intro are filled for every row whatever its type. The views are read
        // null-safely, so a layout that lacks one of them is simply skipped.
        holder.desc?.text = book.intro
        if (holder.itemViewType == 2) {
            ImageLoader.with(context).load(book.cover)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .apply(com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.default_cover))
                    .into(holder.cover!!)
            holder.category?.text = book.subcategory
            holder.words?.text = "%s字".format(NumberFormatUtil.formatCount(book.wordsCount))
        } else {
            // A null or empty label falls through to the fixed fallback text. Because both
            // branches set the tag, a recycled row never keeps the previous book's tag.
            if (book.label != null && book.label?.isNotEmpty() == true) {
                val spanString = SpannableString(book.label)
                // The drawable is set as a span over the whole label, giving the text a rounded
                // background padded 4dp sideways and 1dp vertically. The same tagColor() value is
                // passed for both colour arguments.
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
            // Both visibility and text are set on every bind, so recycled rows are reset.
            holder.status?.visibility = if (book.status == 1) View.GONE else View.VISIBLE
            holder.status?.text = if (book.status == 1) "连载" else "完结"
        }
    }

    private var bookList: List<Book> = emptyList()

    override fun setBooks(books: List<Book>) {
        bookList = books
        // Replacing the list rebinds every visible row, including re-picking which book gets the
        // detailed layout.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = bookList.size

    override fun getItemId(position: Int): Long = bookList[position].id.toLong()

    // The first item uses the detailed layout, the rest the list layout
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 2 else 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookHolder {
        return createBookHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: BookHolder, position: Int) {
        bindBookHolder(holder, position)
    }
}
