/*
 * Loads data from DataRepository through RxJava. loadBook pushes each book it receives into
 * bookSubject, a BehaviorSubject that replays the latest book to every new bookStream subscriber.
 * Subscriptions are collected in one CompositeDisposable: start clears it and then subscribes to
 * activity events, and stop clears it, which also cancels any book load still running.
 */
package com.evbetor.iapp.ui

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.data.pojo.Update
import com.evbetor.iapp.data.pojo.UserWelfare

class HomePresenter(private val deviceId: String, private var mDataSource: DataRepository) {

    private val disposables: io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()

    val bookSubject: io.reactivex.subjects.BehaviorSubject<Book> = io.reactivex.subjects.BehaviorSubject.create()
    private val userWelfareSubject: io.reactivex.subjects.BehaviorSubject<UserWelfare> = io.reactivex.subjects.BehaviorSubject.create()

    /**
     * hide() exposes the subject only as an Observable, so subscribers cannot push books into it.
     */
    val bookStream: io.reactivex.Observable<Book>
        get() = bookSubject.hide()


    private fun loadActivityEvents() {
        disposables.add(mDataSource.getActivityEvents()
                .subscribe({ }, Throwable::printStackTrace))
    }

    fun loadBook(id: Int) {
        disposables.add(mDataSource.getBookById(id)
                .doOnNext { bookSubject.onNext(it) }
                .subscribe({ }, { }))

    }

    fun start() {
        // clear() disposes the current subscriptions but, unlike dispose(), leaves the container
        // usable, so start can be called again after stop.
        disposables.clear()
        loadActivityEvents()
    }

    fun stop() {
        disposables.clear()
    }

    /**
     * Returns the repository's stream unsubscribed; the caller must subscribe to it and dispose
     * it, since it is not added to disposables.
     */
    fun checkUpdate(): io.reactivex.Observable<Update> {
        return mDataSource.checkUpdate()
    }

}
