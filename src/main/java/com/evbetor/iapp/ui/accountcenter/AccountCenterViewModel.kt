/*
 * Connects DataRepository calls to the account screen through Rx subjects. Loaded users, benefit
 * statistics, claimed benefits and error texts are pushed into subjects, and views read them as
 * hidden observables. start must run first: it clears earlier subscriptions, loads the user and
 * begins listening for refresh requests. refresh asks the repository to refresh statistics and
 * then sends a refresh request. Most subscriptions go into one CompositeDisposable; the statistics
 * subscription is kept apart so each load replaces the one before it.
 */
package com.evbetor.iapp.ui.accountcenter

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.BenefitDetail
import com.evbetor.iapp.data.pojo.BenefitStatistics
import com.evbetor.iapp.data.pojo.User
import com.evbetor.iapp.exception.ApiObserver
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class AccountCenterViewModel(private val repository: DataRepository) {

    /**
     * BehaviorSubject replays the latest user, so a view that subscribes after loading finishes
     * still gets it.
     */
    private val userSubject = BehaviorSubject.create<User>()
    /**
     * PublishSubject does not replay, so a message reaches only views subscribed when it is sent.
     */
    private val messageSubject = PublishSubject.create<String>()
    private val benefitStatisticsSubject = BehaviorSubject.create<BenefitStatistics>()
    private val disposables: CompositeDisposable = CompositeDisposable()
    private val receiveBenefitSubject = PublishSubject.create<BenefitDetail>()
    private val refreshSubject = PublishSubject.create<Boolean>()

    private var statisticsDisposable: Disposable? = null

    fun getUserSubject() = userSubject

    fun getUserObservable(): Observable<User> = userSubject.hide()

    fun getMessageObservable(): Observable<String> = messageSubject.hide()

    fun getBenefitStatisticsObservable(): Observable<BenefitStatistics> = benefitStatisticsSubject.hide()

    fun getReceiveBenefitObservable(): Observable<BenefitDetail> = receiveBenefitSubject.hide()

    /**
     * The position is written onto the returned BenefitDetail before it is emitted. On failure a
     * message is sent, the error is printed and receiveBenefitSubject gets nothing.
     */
    fun receiveBenefit(position: Int, benefitId: String) {
        val subscription = repository.receiveBenefit(benefitId)
                .doOnError { messageSubject.onNext("领取失败") }
                .doOnNext(ViewPositionConsumer(position))
                .subscribe(receiveBenefitSubject::onNext, Throwable::printStackTrace)
        disposables.add(subscription)
    }

    fun start() {
        // Clearing first means a repeated start does not stack a second user load and refresh
        // listener; clear, unlike dispose, leaves the container usable.
        clearDisposables()
        loadUser()
        observeRefresh()
    }

    fun requestRefresh() {
        refreshSubject.onNext(true)
    }

    // Every refresh request reloads the surplus; the results themselves are not used here.
    private fun observeRefresh() {
        val subscription = refreshSubject
                .hide()
                .flatMap { repository.getSurplus() }
                .ignoreElements()
                .onErrorComplete()
                .subscribe()
        disposables.add(subscription)
    }

    fun refresh() {
        repository.refreshBenefitStatistics()
        requestRefresh()
    }

    fun loadBenefitStatistics() {
        // Only the newest load may feed the subject; a slower earlier one is cut off here.
        statisticsDisposable?.dispose()
        statisticsDisposable = repository.getBenefitStatistics()
                .subscribe(
                        { benefitStatisticsSubject.onNext(it) },
                        Throwable::printStackTrace
                )
    }

    private fun loadUser() {
        disposables.add(repository.getUserInfo().subscribeWith(object : ApiObserver<User>() {
            override fun onError(code: Int, error: String?) {
                messageSubject.onNext(error as String)
            }

            override fun onSuccess(t: User) {
                // Signed out, the store answers an empty user (id 0): the header keeps its hint.
                if (t.id > 0) userSubject.onNext(t)
            }
        }))
    }

    fun isLoggedIn(): Boolean = repository.isSignedIn()

    /**
     * The statistics subscription is held outside this container and is not disposed here.
     */
    fun clearDisposables() {
        disposables.clear()
    }

}
