/*
 * Gathers the bookshelf screen's data: user info, a daily tip, local shelf books, the most recent
 * history entry and pushed books. loadAll disposes running loads, then starts five independent
 * subscriptions against DataRepository, each pushing into its own BehaviorSubject. Observers get
 * read-only views through the observe methods and immediately receive the last value held. Results
 * arrive in whatever order the sources emit, not in call order. clear only stops loads and leaves
 * cached values in place.
 */
package com.evbetor.iapp.ui.bookshelf

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.data.pojo.DailyTips
import com.evbetor.iapp.data.pojo.User

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject

class BookshelfPresenter(private val dataSource: DataRepository) {

    private val disposables = CompositeDisposable()

    private val userSubject: BehaviorSubject<User> = BehaviorSubject.create()
    private val bookshelfSubject: BehaviorSubject<List<Book>> = BehaviorSubject.create()
    private val bookshelfPushSubject: BehaviorSubject<List<Book>> = BehaviorSubject.create()
    private val lastReadSubject: BehaviorSubject<Book> = BehaviorSubject.create()
    private val dailyTipsSubject: BehaviorSubject<DailyTips> = BehaviorSubject.create()

    fun loadAll() {
        // Without this clear, calling loadAll twice would keep the earlier subscriptions alive,
        // and both sets would feed the same subjects.
        clear()
        loadUser()
        loadDailyTips()
        loadBookshelf()
        loadLastRead()
        loadBookshelfPush()
    }

    fun clear() {
        disposables.clear()
    }

    fun observeUser(): Observable<User> {
        return userSubject.hide()
    }

    fun observeBookshelf(): Observable<List<Book>> {
        return bookshelfSubject.hide()
    }

    fun observeLastRead(): Observable<Book> {
        return lastReadSubject.hide()
    }

    fun observeBookshelfPush(): Observable<List<Book>> {
        return bookshelfPushSubject.hide()
    }

    fun observeDailyTips(): Observable<DailyTips> {
        return dailyTipsSubject.hide()
    }

    private fun loadUser() {
        disposables.add(dataSource.getUserInfo()
                .subscribe({
                    userSubject.onNext(it)
                }, Throwable::printStackTrace))
    }

    private fun loadLastRead() {
        // Empty history lists are filtered out so that firstBookMapper's first() never throws;
        // with no history, lastReadSubject simply receives nothing.
        disposables.add(dataSource.getHistoryBooks()
                .filter(nonEmptyPredicate)
                .map(firstBookMapper)
                .doOnNext {
                    lastReadSubject.onNext(it)
                }
                .subscribe({}, Throwable::printStackTrace))
    }

    private fun loadBookshelfPush() {
        // bookshelfPushSubject receives every emission of getBookPush. It is fed separately
        // from bookshelfSubject, which comes from getLocalBooks.
        disposables.add(dataSource.getBookPush()
                .subscribe({
                    bookshelfPushSubject.onNext(it)
                }, Throwable::printStackTrace))
    }

    private fun loadBookshelf() {
        disposables.add(dataSource.getLocalBooks()
                .subscribe({
                    bookshelfSubject.onNext(it)
                }, Throwable::printStackTrace))
    }

    private fun loadDailyTips() {
        // A failed tips request is replaced with a fixed tip, so the subject gets a value and the
        // stream completes normally.
        disposables.add(dataSource.getDailyTips()
                .onErrorReturnItem(DailyTips("人生路漫漫,好书能做伴"))
                .onErrorReturn(defaultTipsMapper)
                .subscribe({
                    dailyTipsSubject.onNext(it)
                }, Throwable::printStackTrace))
    }


    companion object {

        private val firstBookMapper = object: Function<List<Book>, Book> {
            override fun apply(it: List<Book>): Book {
                // Relies on nonEmptyPredicate having run first, because an empty list here would
                // throw NoSuchElementException.
                return it.first()
            }
        }

        private val nonEmptyPredicate = object: Predicate<List<Book>> {
            override fun test(it: List<Book>): Boolean {
                return it.isNotEmpty()
            }
        }

        private val defaultTipsMapper = object: Function<Throwable, DailyTips> {
            override fun apply(it: Throwable): DailyTips {
                return DailyTips("人生路漫漫,好书能做伴")
            }
        }
    }

}
