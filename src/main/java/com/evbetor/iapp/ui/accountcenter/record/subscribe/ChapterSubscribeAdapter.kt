/*
 * Binds chapter subscription records to a sectioned list with two layouts. Header records fill a
 * plain text row. Other records carry a PaymentCostDetail whose title, time, coin and premium fill
 * a detail row. The base adapter calls convertHead or convert for each row, and each one hands off
 * to a private helper.
 */
package com.evbetor.iapp.ui.accountcenter.record.subscribe

import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evbetor.iapp.R
import com.evbetor.iapp.data.pojo.PaymentCostDetail
import com.evbetor.iapp.data.pojo.Record

class ChapterSubscribeAdapter : BaseSectionQuickAdapter<Record, BaseViewHolder>(R.layout.item_record_detail, R.layout.item_record_header, ArrayList<Record>()) {

    override fun convertHead(holder: BaseViewHolder?, entity: Record?) {
        convertHeader(holder, entity)
    }

    override fun convert(holder: BaseViewHolder, item: Record) {
        convertItem(holder, item)
    }

    private fun convertItem(helper: BaseViewHolder, item: Record) {
        // Non-header records must wrap a PaymentCostDetail in t, or this cast throws a
        // ClassCastException.
        val detail = item.t as PaymentCostDetail
        val context = helper.itemView.context
        helper.setText(R.id.item_record_detail_name, detail.chapterTitle)
        // time must be at least 11 characters long. For example, for 2019-03-05 12:30:45,
        // characters 5 to 10 give "03-05 " and the rest gives "12:30:45".
        helper.setText(R.id.item_record_time_date, detail.time.substring(5, 11))
        helper.setText(R.id.item_record_time_second, detail.time.substring(11))
        helper.setText(R.id.item_record_detail_coin, detail.coin.toString() + context.getString(R.string.coin_unit))
        helper.setText(R.id.item_record_detail_premium, detail.premium.toString() + context.getString(R.string.premium_unit))
    }

    /**
     * The root view of the header layout must be a TextView, because its text is set directly.
     */
    private fun convertHeader(holder: BaseViewHolder?, record: Record?) {
        (holder?.convertView as TextView).text = record?.header
    }
}
