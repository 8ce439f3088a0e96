package com.evbetor.iapp.ui

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.data.pojo.Update
import com.evbetor.iapp.data.pojo.UserWelfare

class HomePresenter(private val deviceId: String, private var mDataSource: DataRepository) {

    private val disposables: io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()

    val mBook: io.reactivex.subjects.BehaviorSubject<Book> = io.reactivex.subjects.BehaviorSubject.create()
    private val userWelfareSubject: io.reactivex.subjects.BehaviorSubject<UserWelfare> = io.reactivex.subjects.BehaviorSubject.create()

    val bookStream: io.reactivex.Observable<Book>
        get() = mBook.hide()


    private fun loadActivityEvents() {
        val disposable = mDataSource.getActivityEvents()
                .subscribe({ }, Throwable::printStackTrace)
        disposables.add(disposable)
    }

    fun loadBook(id: Int) {
        val disposable = mDataSource.getBookById(id)
                .doOnNext { mBook.onNext(it) }
                .subscribe({ }, { })
        disposables.add(disposable)

    }

    fun start() {
        disposables.clear()
        loadActivityEvents()
    }

    fun stop() {
        disposables.clear()
    }

    fun checkUpdate(): io.reactivex.Observable<Update> {
        return mDataSource.checkUpdate()
    }

}
