package com.evbetor.iapp.ui.accountcenter.record

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evbetor.iapp.data.RepositoryProvider
import com.evbetor.iapp.data.pojo.PaymentCostDetail
import com.evbetor.iapp.data.pojo.Record
import com.evbetor.iapp.ui.accountcenter.record.subscribe.ChapterSubscribeAdapter

/**
 * The reward log or the book package log (argument "type"), by month, shown as cost rows.
 */
class CostLogFragment : BaseRecordFragment() {

  override fun setupLoadMore() {
    adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
      // The next page starts below the id of the last row shown.
      val detail = adapter.data.last().t as PaymentCostDetail
      presenter.loadPage(detail.id.toInt())
    }, recyclerView)
  }

  override fun createPresenter(): RecordPresenter<Record> =
    CostLogPresenter(RepositoryProvider.getInstance(requireContext()), arguments!!.getString("type"))

  override fun createAdapter(): BaseSectionQuickAdapter<Record, BaseViewHolder> = ChapterSubscribeAdapter()
}
