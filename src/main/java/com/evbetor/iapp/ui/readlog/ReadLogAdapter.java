/*
 * List adapter for reading history: each Book row shows the name, intro, last-read chapter title
 * and cover, using the book_list_item_3 layout.
 */
package com.evbetor.iapp.ui.readlog;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.pojo.Book;

import java.util.List;

import vcokey.io.component.graphic.ImageLoader;

public class ReadLogAdapter extends BaseQuickAdapter {
    ReadLogAdapter(List data) {
        super(R.layout.book_list_item_3, data);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the Book ids from the backing list, which the activity uses to open the
        // reader.
        return ((Book) mData.get(position)).id;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        this.bindBook(helper, (Book) item);
    }

    protected void bindBook(BaseViewHolder helper, Book book) {
        // String.format prints "null" when the chapter title is null.
        helper.setText(R.id.book_item_name, book.name)
                .setText(R.id.book_item_desc, book.intro)
                .setText(R.id.book_item_progress, String.format("已阅读到: %s", book.lastReadChapterTitle));

        // Loads the cover into the row's image view, showing default_cover until it arrives and
        // cross-fading it in.
        ImageLoader.with(this.mContext).load(book.cover).apply(new RequestOptions().placeholder(R.drawable.default_cover)).transition(DrawableTransitionOptions.withCrossFade()).into((ImageView) helper.getView(R.id.book_item_cover));
    }
}
