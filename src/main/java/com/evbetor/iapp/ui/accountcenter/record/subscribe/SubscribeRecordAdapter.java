/*
 * Fills each item_subscribe_record row from a SubscribeRecord: loads the book cover and shows the
 * title, the first part of the time, a count line and a cost line. Being a raw adapter, convert
 * casts each item and hands it to convertRecord.
 */
package com.evbetor.iapp.ui.accountcenter.record.subscribe;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.SubscribeRecord;

import java.util.ArrayList;

import vcokey.io.component.graphic.ImageLoader;

class SubscribeRecordAdapter extends BaseQuickAdapter {
    SubscribeRecordAdapter() {
        // Starts with an empty list; rows arrive later through addData.
        super(R.layout.item_subscribe_record, new ArrayList<SubscribeRecord>());
    }

    protected void convertRecord(BaseViewHolder viewHolder, SubscribeRecord item) {
        final Context context = viewHolder.itemView.getContext();
        final Book book = item.getBook();
        final ImageView cover = viewHolder.getView(R.id.item_book_cover);
        ImageLoader.with(context)
                .load(book.cover)
                .apply(new RequestOptions().centerCrop())
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(cover);
        // A whole-book flag of 1 hides the detail view; any other value shows it.
        if (item.getWholeSubscribe() == 1) {
            viewHolder.setVisible(R.id.item_subscribe_record_detail, false);
        } else {
            viewHolder.setVisible(R.id.item_subscribe_record_detail, true);
        }
        String coinText = "";
        String premiumText = "";
        String bookName = book.name;
        // Keeps only the text before the first run of whitespace, so "A B" shows as "A".
        String time = item.getTime().split("\\s+")[0];
        String count;
        if (item.getWholeSubscribe() == 1) {
            count = "订阅全本";
        } else {
            count = String.format("订阅了%s章",item.getChapterCount());
        }
        // Zero amounts add nothing: coin 30 and premium 5 give "30" + coin unit + "+5" + premium
        // unit, premium 5 alone gives "5" + premium unit with no plus, and both zero leave the
        // cost text empty.
        if (item.getTotalCoin() != 0) {
            coinText += item.getTotalCoin();
            coinText += context.getString(R.string.coin_unit);
        }
        if (item.getTotalPremium() != 0) {
            premiumText += coinText.equals("") ? "" : "+";
            premiumText += item.getTotalPremium();
            premiumText += context.getString(R.string.premium_unit);
        }

        viewHolder.setText(R.id.item_subscribe_record_title, bookName)
                .setText(R.id.item_subscribe_record_time, time)
                .setText(R.id.item_subscribe_record_count, count)
                .setText(R.id.item_subscribe_record_coin, coinText + premiumText);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        // Any item that is not a SubscribeRecord throws ClassCastException here.
        convertRecord(baseViewHolder, (SubscribeRecord) item);
    }
}
