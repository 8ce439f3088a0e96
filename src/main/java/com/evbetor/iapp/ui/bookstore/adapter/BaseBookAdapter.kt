package com.evbetor.iapp.ui.bookstore.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.evbetor.iapp.R
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.ui.bookdetail.BookDetailActivity

/**
 * A book store section: its books in the layout its helper sets out. A tap on a book opens its
 * detail.
 */
abstract class BaseBookAdapter : DelegateAdapter.Adapter<BookHolder>() {

    abstract fun createLayoutHelper(): LayoutHelper

    abstract fun setBooks(books: List<Book>)

    /** Colour of the label tag in front of a book's name. */
    fun tagColor(): Int = 0xFFBF360C.toInt()

    override fun onCreateLayoutHelper(): LayoutHelper = createLayoutHelper()

    override fun onBindViewHolder(holder: BookHolder, position: Int, payloads: MutableList<Any>) {
        val bookId = getItemId(position).toInt()
        holder.itemView.setOnClickListener { BookDetailActivity.start(it.context, bookId) }
        onBindViewHolder(holder, position)
    }
}

/** The views of store_item_book_1/2/3; each layout has some of them. */
class BookHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView? = view.findViewById(R.id.store_item_book_name)
    val cover: ImageView? = view.findViewById(R.id.store_item_book_cover)
    val desc: TextView? = view.findViewById(R.id.store_item_book_desc)
    val category: TextView? = view.findViewById(R.id.store_item_book_category)
    val words: TextView? = view.findViewById(R.id.store_item_book_words)
    val tag: TextView? = view.findViewById(R.id.store_item_book_tag)
    val status: TextView? = view.findViewById(R.id.store_item_book_status)
}
