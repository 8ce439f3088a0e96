/*
 * Adapts the record list screen to the chapter subscriptions of one book. It builds a
 * ChapterSubscribePresenter for the bookId argument, supplies a ChapterSubscribeAdapter, and
 * connects load-more to the presenter.
 */
package com.evbetor.iapp.ui.accountcenter.record.subscribe

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evbetor.iapp.data.RepositoryProvider
import com.evbetor.iapp.data.pojo.PaymentCostDetail
import com.evbetor.iapp.data.pojo.Record
import com.evbetor.iapp.ui.accountcenter.record.BaseRecordFragment
import com.evbetor.iapp.ui.accountcenter.record.RecordPresenter

class ChapterSubscribeFragment : BaseRecordFragment() {

  override fun setupLoadMore() {
    adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
      // The next request passes the id of the last loaded detail, not a page counter, as the
      // argument to loadPage. The last row must be a detail rather than a header, or the cast
      // fails.
      val detail = adapter.data.last().t as PaymentCostDetail
      presenter.loadPage(detail.id.toInt())
    }, recyclerView)
  }

  override fun createPresenter(): RecordPresenter<Record> {
    val repository = RepositoryProvider.getInstance(requireContext())
    // The arguments must hold "bookId"; `!!` throws when arguments is null.
    val bookId = arguments!!.getString("bookId")
    return ChapterSubscribePresenter(repository, bookId)
  }

  override fun createAdapter(): BaseSectionQuickAdapter<Record, BaseViewHolder> = ChapterSubscribeAdapter()
}
