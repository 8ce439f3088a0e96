/*
 * Binds Book rows in the read-log list, each showing the name, the last-read chapter title, how
 * long ago it was read and the cover image. The item id is the book id, which the fragment's click
 * handler passes to the reader.
 */
package com.evbetor.iapp.ui.bookshelf.readlog

import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evbetor.iapp.R
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.util.TimeUtil
import vcokey.io.component.graphic.ImageLoader

class ReadLogAdapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_shelf_readlog) {

    override fun convert(holder: BaseViewHolder, item: Book) = bindItem(holder, item)

    override fun getItemId(position: Int): Long = mData[position].id.toLong()

    private fun bindItem(helper: BaseViewHolder, item: Book) {
        // lastReadTime is a text timestamp, parsed with this pattern into epoch millis for the
        // relative-time label.
        val readTime = TimeUtil.parseToMillis(item.lastReadTime, "yyyy-MM-dd HH:mm:ss")

        helper.setText(R.id.book_item_name, item.name)
                .setText(R.id.book_item_progress,
                        String.format("已阅读到: %s", item.lastReadChapterTitle))
                .setText(R.id.book_item_time, DateUtils.getRelativeTimeSpanString(readTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS))
        // The default cover shows while the image loads and if loading fails; the loaded image
        // then cross-fades in.
        ImageLoader.with(mContext).load(item.cover)
                .apply(RequestOptions().placeholder(R.drawable.default_cover).error(R.drawable.default_cover))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(helper.getView<View>(R.id.book_item_cover) as ImageView)
    }

}
