/*
 * Turns repository sources for the bookshelf into replayable streams: each loader subscribes to
 * one source and pushes its values into a BehaviorSubject, and views read them through the observe
 * methods, whose hide() keeps callers from pushing values. start() calls stop() first and then
 * subscribes user, statistics, book push and liked books. Benefit state is loaded separately by
 * loadBenefitState, and stop() does not dispose it.
 */
package com.evbetor.iapp.ui.bookshelf

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.BenefitStatistics
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.data.pojo.User
import com.evbetor.iapp.data.pojo.UserStatistics
import com.evbetor.iapp.domain.Resource
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject

class BookshelfPresenter2(private val dataSource: DataRepository) {
    /**
     * Holds the user, book push and liked-books subscriptions; stop clears it so each start
     * replaces them instead of adding duplicates.
     */
    private val disposables = CompositeDisposable()

    /**
     * Kept apart from disposables so subscribeUserStatistics can cancel just its previous
     * subscription whenever it runs again.
     */
    private var userStatisticsDisposable: Disposable? = null
    private var benefitDisposable: Disposable? = null

    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so a view that subscribes
     * after data arrived still gets it.
     */
    private val userSubject: BehaviorSubject<User> = BehaviorSubject.create()
    private val bookshelfPushSubject: BehaviorSubject<List<Book>> = BehaviorSubject.create()
    private val benefitStateSubject = BehaviorSubject.create<Resource<BenefitStatistics>>()
    private val userStatisticsSubject: BehaviorSubject<UserStatistics> = BehaviorSubject.create()
    private val likedBooksSubject = BehaviorSubject.create<List<Book>>()

    fun observeUserStatistics(): Observable<UserStatistics> = userStatisticsSubject.hide()

    fun observeLikedBooks(): Observable<List<Book>> = likedBooksSubject.hide()

    fun observeUser(): Observable<User> = userSubject.hide()

    fun observeBookshelfPush(): Observable<List<Book>> = bookshelfPushSubject.hide()

    fun observeBenefitState(): Observable<Resource<BenefitStatistics>> = benefitStateSubject.hide()

    fun loadBenefitState() {
        benefitDisposable?.dispose()
        // An error becomes an empty BenefitStatistics wrapped in a Resource, so observers get a
        // value instead of nothing; each call disposes the previous request first.
        benefitDisposable = dataSource.benefitStatistics
                .onErrorReturn { BenefitStatistics() }
                .map { Resource(it) }
                .subscribe({ benefitStateSubject.onNext(it) }, Throwable::printStackTrace)
    }

    fun isLoggedIn(): Boolean = dataSource.isSignedIn()

    fun start() {
        stop()
        subscribeUser()
        subscribeUserStatistics()
        subscribeBookshelfPush()
        loadLikedBooks()
    }

    private fun loadLikedBooks() {
        disposables.add(dataSource.likedBooks
                .doOnNext { likedBooksSubject.onNext(it) }
                .subscribe({}, Throwable::printStackTrace))
    }

    fun stop() {
        // clear() disposes the members but leaves the composite usable, so a later start can add
        // to it again.
        disposables.clear()
        userStatisticsDisposable?.dispose()
    }


    private fun subscribeUserStatistics() {
        userStatisticsDisposable?.dispose()
        userStatisticsDisposable = dataSource.userStatistics
                .subscribe(Consumer {
                    userStatisticsSubject.onNext(it)
                })
    }

    private fun subscribeUser() {
        disposables.add(dataSource.userInfo
                .doOnNext {
                    // Each new user value re-subscribes to statistics, disposing the old
                    // subscription, so statistics follow the latest user.
                    subscribeUserStatistics()
                }
                .subscribe({ userSubject.onNext(it) }, Throwable::printStackTrace))
    }

    private fun subscribeBookshelfPush() {
        disposables.add(dataSource.getBookPush()
                .subscribe({ bookshelfPushSubject.onNext(it) }, Throwable::printStackTrace))
    }
}
