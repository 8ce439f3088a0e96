/*
 * Reports reading, then loads today's statistics and benefits, and receives a single benefit.
 * Results go out through four subjects that the view observes. Benefits and statistics use
 * BehaviorSubjects, so a late observer still gets the latest value. A received benefit and error
 * messages use PublishSubjects and reach only current observers. Every request is held in
 * disposables until dispose().
 */
package com.evbetor.iapp.ui.benefits

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.BenefitDetail
import com.evbetor.iapp.data.pojo.BenefitStatistics
import com.evbetor.iapp.data.pojo.Benefits
import com.evbetor.iapp.exception.ApiObserver
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Today's benefits and reading statistics, and receiving a benefit whose reading is done.
 */
class BenefitsPresenter(private val repository: DataRepository) {

  private val disposables = CompositeDisposable()
  private val benefitsSubject = BehaviorSubject.create<Benefits>()
  private val statisticsSubject = BehaviorSubject.create<BenefitStatistics>()
  private val receivedSubject = PublishSubject.create<BenefitDetail>()
  private val messageSubject = PublishSubject.create<String>()

  /**
   * hide() hands out a plain Observable, so callers cannot push values into the subject.
   */
  fun observeBenefits(): Observable<Benefits> = benefitsSubject.hide()

  fun observeStatistics(): Observable<BenefitStatistics> = statisticsSubject.hide()

  fun observeReceived(): Observable<BenefitDetail> = receivedSubject.hide()

  fun observeMessages(): Observable<String> = messageSubject.hide()

  fun start() {
    load()
  }

  /**
   * reportReadingStatistics reports the reading not reported yet and stores fresh statistics; then the stored
   * statistics and the benefits, whose states follow that reading, are read.
   */
  private fun load() {
    disposables.add(repository.reportReadingStatistics()
        .flatMap {
          // ignoreElements() makes getBenefits() wait until the statistics stream completes; a
          // statistics failure skips the benefits and goes to onError.
          repository.getBenefitStatistics()
              .doOnNext(statisticsSubject::onNext)
              .ignoreElements()
              .andThen(repository.getBenefits())
        }
        .subscribeWith(object : ApiObserver<Benefits>() {
          override fun onSuccess(t: Benefits) = benefitsSubject.onNext(t)

          // A failure anywhere in the report, statistics or benefits step ends the chain as one
          // message, and the subjects keep their previous values.
          override fun onError(code: Int, message: String) = messageSubject.onNext(message)
        }))
  }

  fun receive(benefitId: String) {
    disposables.add(repository.receiveBenefit(benefitId).subscribeWith(object : ApiObserver<BenefitDetail>() {
      override fun onSuccess(t: BenefitDetail) {
        receivedSubject.onNext(t)
        // Reloading after the receive rebuilds the cards and the reading line from fresh
        // statistics and benefits.
        load()
      }

      override fun onError(code: Int, message: String) = messageSubject.onNext(message)
    }))
  }

  fun dispose() {
    // clear() rather than dispose() keeps the composite usable, so start() could run again
    // afterwards.
    disposables.clear()
  }
}
