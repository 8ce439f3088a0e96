/*
 * BaseQuickAdapter inflates store_item_book_2 for each row and calls convert to bind a Book to it.
 * Text fields are set through the holder's chained setText calls, and then ImageLoader loads the
 * cover URL into the cover ImageView.
 */
package com.evbetor.iapp.ui.search

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evbetor.iapp.R
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.util.NumberFormatUtil
import vcokey.io.component.graphic.ImageLoader

/**
 * A list of books, each with cover, name, intro, category and word count (search results and
 * rankings).
 */
class SearchResultAdapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.store_item_book_2) {

    override fun convert(helper: BaseViewHolder, item: Book) {
        helper.setText(R.id.store_item_book_name, item.name)
                .setText(R.id.store_item_book_desc, item.intro)
                .setText(R.id.store_item_book_category, item.subcategory)
                .setText(R.id.store_item_book_words, "%s字".format(NumberFormatUtil.formatCount(item.wordsCount)))
        ImageLoader.with(helper.itemView.context).load(item.cover)
                .into(helper.getView<ImageView>(R.id.store_item_book_cover))
    }
}
