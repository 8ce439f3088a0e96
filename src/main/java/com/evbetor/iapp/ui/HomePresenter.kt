package com.evbetor.iapp.ui

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.data.pojo.Update
import com.evbetor.iapp.data.pojo.UserWelfare

class HomePresenter(private val deviceId: String, private var mDataSource: DataRepository) {

    private val disposables: io.reactivex.disposables.a = io.reactivex.disposables.a()

    val mBook: io.reactivex.subjects.a<Book> = io.reactivex.subjects.a.a()
    private val userWelfareSubject: io.reactivex.subjects.a<UserWelfare> = io.reactivex.subjects.a.a()

    val bookStream: io.reactivex.q<Book>
        get() = mBook.g()


    private fun loadActivityEvents() {
        val disposable = mDataSource.getActivityEvents()
                .a({ }, Throwable::printStackTrace)
        disposables.a(disposable)
    }

    fun loadBook(id: Int) {
        val disposable = mDataSource.getBookById(id)
                .b { mBook.onNext(it) }
                .a({ }, { })
        disposables.a(disposable)

    }

    fun start() {
        disposables.a()
        loadActivityEvents()
    }

    fun stop() {
        disposables.a()
    }

    fun checkUpdate(): io.reactivex.q<Update> {
        return mDataSource.checkUpdate()
    }

}
