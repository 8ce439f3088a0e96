/*
 * Loads the list of ranking types from the data repository and republishes it through a
 * BehaviorSubject, so an observer that subscribes after the load still gets the list. reload
 * clears the shared CompositeDisposable before it starts a new request.
 */
package com.evbetor.iapp.ui.ranking

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.RankingType
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class RankingTypePresenter(private val dataSource: DataRepository) {

    private val disposables = CompositeDisposable()
    private val rankingTypeSubject = BehaviorSubject.create<List<RankingType>>()

    fun reload() {
        dispose()
        loadRankingTypes()
    }

    private fun loadRankingTypes() {
        val disposable = dataSource.getRankingTypes()
                .subscribe({
                    rankingTypeSubject.onNext(it)
                }, Throwable::printStackTrace)
        disposables.add(disposable)
    }

    fun dispose() {
        disposables.clear()
    }

    fun observeRankingTypes(): Observable<List<RankingType>> = rankingTypeSubject.hide()
}
