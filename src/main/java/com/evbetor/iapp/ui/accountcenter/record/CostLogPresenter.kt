/*
 * Reads either rewards or book packages from the repository, according to type. Each entry is
 * mapped to a PaymentCostDetail row and pushed through RecordPresenter's streams. Every answer
 * first reports EMPTY or COMPLETE on the status stream, then emits the new records. Month headers
 * are added only for months loadedMonths has not yet recorded, so a month spread over several
 * pages gets one header.
 */
package com.evbetor.iapp.ui.accountcenter.record

import com.evbetor.iapp.common.config.PageState
import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.PaymentCostDetail
import com.evbetor.iapp.data.pojo.Record
import com.evbetor.iapp.exception.ApiObserver
import io.reactivex.Observable

/**
 * Pages the reward log or the book package log; each entry becomes a cost row under a month header.
 */
class CostLogPresenter(repository: DataRepository, private val type: String) : RecordPresenter<Record>(repository) {

  companion object {
    const val REWARD = "reward"
    const val PACKAGE = "package"
  }

  private fun cost(id: String, name: String, time: String, coin: String, premium: String) =
    PaymentCostDetail().also {
      it.id = id
      it.chapterTitle = name
      it.time = time
      it.coin = coin
      it.premium = premium
    }

  private fun load(startId: Int) {
    // Any type other than REWARD, not only PACKAGE, loads book packages.
    val page: Observable<List<PaymentCostDetail>> = if (type == REWARD) {
      repository.getRewards(startId.toString())
        .map { list -> list.map { cost(it.id, it.bookName, it.costTime, it.costCoin, it.costPremium) } }
    } else {
      repository.getBookPackages(startId.toString())
        .map { list -> list.map { cost(it.id, it.packageName, it.costTime, it.costCoin, it.costPremium) } }
    }
    disposables.add(page.subscribeWith(object : ApiObserver<List<PaymentCostDetail>>() {
      override fun onSuccess(details: List<PaymentCostDetail>) {
        // An empty page only reports EMPTY and emits no records.
        statusSubject.onNext(if (details.isEmpty()) PageState.EMPTY else PageState.COMPLETE)
        if (details.isEmpty()) return
        val result = ArrayList<Record>()
        for (detail in details) {
          val month = formatMonthLabel(detail.time)
          // Example: a page with two entries from month A and one from month B emits header A,
          // row, row, header B, row. A later page that starts in month B adds no second B header.
          if (loadedMonths.add(month)) {
            result.add(Record(true, month))
          }
          result.add(Record(detail))
        }
        recordSubject.onNext(result)
      }

      override fun onError(code: Int, message: String) {
        msgSubject.onNext(message)
        statusSubject.onNext(PageState.ERROR)
      }
    }))
  }

  override fun loadPage(page: Int) {
    load(page)
  }

  override fun reset() {
    super.reset()
    // Loading starts again from id 0 after the base class has reset its state.
    load(0)
  }
}
