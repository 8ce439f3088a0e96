/*
 * Binds each recommended book to an item row: its name as text, and its cover loaded by
 * ImageLoader into the cover image.
 */
package com.evbetor.iapp.ui.lottery;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.pojo.Book;

import vcokey.io.component.graphic.ImageLoader;

/**
 * Recommended books, cover and name; the item id is the book id.
 */
class LotteryRecommendAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {

    LotteryRecommendAdapter() {
        super(R.layout.item_lottery_book, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        helper.setText(R.id.item_lottery_book_name, item.name);
        ImageLoader.with(helper.itemView.getContext())
                .load(item.cover)
                .into((ImageView) helper.getView(R.id.item_lottery_book_cover));
    }

    /**
     * RecyclerView asks for these ids only when stable ids are switched on. Each id is the book's
     * id, so two rows of the same book share one id.
     */
    @Override
    public long getItemId(int position) {
        return getData().get(position).id;
    }
}
