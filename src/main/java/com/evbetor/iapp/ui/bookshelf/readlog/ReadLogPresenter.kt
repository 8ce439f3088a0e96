/*
 * Loads the user's history books from the repository into a BehaviorSubject and exposes it
 * read-only, so a late subscriber still gets the latest list. start() clears the previous
 * subscription before subscribing again, and stop() cancels it.
 */
package com.evbetor.iapp.ui.bookshelf.readlog

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.Book
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class ReadLogPresenter(private val dataSource: DataRepository) {
    private val disposables = CompositeDisposable()

    private fun loadReadLog() {
        disposables.add(dataSource.historyBooks
                .subscribe({ readLogSubject.onNext(it) }, Throwable::printStackTrace))
    }

    private val readLogSubject: BehaviorSubject<List<Book>> = BehaviorSubject.create()

    fun start() {
        stop()
        loadReadLog()
    }

    fun stop() {
        disposables.clear()
    }

    fun observeReadLog(): Observable<List<Book>> = readLogSubject.hide()
}
