/*
 * Fetches the payment cost details of a book one batch at a time and turns each batch into section
 * records. It puts a month header before the first item of every month not yet seen. Page state,
 * records and error messages go out on subjects inherited from RecordPresenter, and reset reloads
 * starting from page 0.
 */
package com.evbetor.iapp.ui.accountcenter.record.subscribe

import com.evbetor.iapp.common.config.PageState
import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.PaymentCostDetail
import com.evbetor.iapp.data.pojo.Record
import com.evbetor.iapp.ui.accountcenter.record.RecordPresenter
import io.reactivex.functions.Predicate

class ChapterSubscribePresenter(repository: DataRepository, private val bookId: String) : RecordPresenter<Record>(repository) {

  private fun loadSubscriptions(bookId: String, page: Int) {
    disposables.add(repository.getPaymentCostDetails(bookId, page.toString())
        .filter(Predicate<List<PaymentCostDetail>> { paymentCostDetails ->
          statusSubject.onNext(if (paymentCostDetails.isEmpty()) PageState.EMPTY else PageState.COMPLETE)
          !paymentCostDetails.isEmpty()
        })
        .subscribe({ paymentCostDetails ->
          val result = ArrayList<Record>()
          for (paymentCostDetail in paymentCostDetails) {
            val time = paymentCostDetail.time
            val month = formatMonthLabel(time)
            // loadedMonths persists across calls, so a month that already got a header on an
            // earlier page gets no second one. For example, a batch with two March items and one
            // April item, with neither month seen, yields header, item, item, header, item.
            if (!loadedMonths.contains(month)) {
              loadedMonths.add(month)
              result.add(Record(true, month))
            }
            result.add(Record(paymentCostDetail))
          }
          recordSubject.onNext(result)
        }, {
          msgSubject.onNext(it.message.toString())
          statusSubject.onNext(PageState.ERROR)
        }))
  }

  override fun loadPage(page: Int) {
    loadSubscriptions(bookId, page)
  }

  override fun reset() {
    super.reset()
    loadSubscriptions(bookId, 0)
  }
}
