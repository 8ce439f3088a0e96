/*
 * Loads main recommendation pages from DataRepository and republishes each outcome, success or
 * failure, as a Resource through one BehaviorSubject that observers read via observeRecommends.
 * refresh and reload first dispose pending loads and then fetch page 0; refresh forces a fresh
 * fetch and reload does not. loadPage adds a load without cancelling others. Because the subject
 * keeps its last value, a late observer still gets the most recent result.
 */
package com.evbetor.iapp.ui.bookrecommend.boutique

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.MainRecommends
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

class BoutiquePresenter(private val dataSource: DataRepository) {

    private val disposables = CompositeDisposable()

    private val recommendsSubject: BehaviorSubject<Resource<List<MainRecommends>>> = BehaviorSubject.create()

    fun refresh() {
        clear()
        loadRecommends(0, forceRefresh = true)
    }

    fun loadPage(page: Int) {
        loadRecommends(page, forceRefresh = true)
    }

    fun reload() {
        clear()
        loadRecommends(0, forceRefresh = false)
    }

    fun clear() {
        disposables.clear()
    }

    fun isLoggedIn(): Boolean {
        return dataSource.isSignedIn()
    }

    fun observeRecommends(): Observable<Resource<List<MainRecommends>>> {
        return recommendsSubject.hide()
    }

    private fun loadRecommends(page: Int, forceRefresh: Boolean) {
        // Upstream errors become an ERROR Resource through errorResultMapper, so observers see
        // failures as values and the subject itself is never terminated.
        val disposable = dataSource.getMainRecommends(page, forceRefresh)
                .map(wrapListMapper)
                .onErrorReturn(errorResultMapper)
                .subscribe({
                    recommendsSubject.onNext(it)
                }, Throwable::printStackTrace)
        disposables.add(disposable)
    }

    companion object {

        private val wrapListMapper = object: Function<List<MainRecommends>, Resource<List<MainRecommends>>> {
            override fun apply(it: List<MainRecommends>): Resource<List<MainRecommends>> {
                return Resource(it)
            }
        }

        private val errorResultMapper = object: Function<Throwable, Resource<List<MainRecommends>>> {
            override fun apply(it: Throwable): Resource<List<MainRecommends>> {
                return Resource(ResourceState.ERROR, "获取书籍失败")
            }
        }
    }

}
