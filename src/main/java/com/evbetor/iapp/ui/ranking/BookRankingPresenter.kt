/*
 * Fetches pages of one ranking list, chosen by the type given at construction, and publishes each
 * as a Resource through a BehaviorSubject that replays the latest one to new observers. reload and
 * dispose clear the shared CompositeDisposable, cancelling any pages still loading.
 */
package com.evbetor.iapp.ui.ranking

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class BookRankingPresenter(
        private val dataSource: DataRepository,
        private val type: String) {

    private val disposables = CompositeDisposable()
    private val rankingSubject = BehaviorSubject.create<Resource<List<Book>>>()

    fun reload() {
        dispose()
        loadPage(0)
    }

    fun loadPage(page: Int) {
        val disposable = dataSource.getRankList(type, page)
                .map { Resource(it) }
                .onErrorReturn { Resource(ResourceState.ERROR, "获取排行榜书籍失败") }
                .subscribe({
                    rankingSubject.onNext(it)
                }, Throwable::printStackTrace)
        disposables.add(disposable)
    }

    fun dispose() {
        disposables.clear()
    }

    fun observeRankingList(): Observable<Resource<List<Book>>> = rankingSubject.hide()
}
