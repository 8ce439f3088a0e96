package com.evbetor.iapp.ui.search

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Searches the keyword it is given (or a later one from search) a page at a time; each page
 * arrives on observeResults as a Resource, a failure as an ERROR Resource.
 */
class SearchPresenter(private val dataSource: DataRepository, private var keyword: String?) {

    private val disposables = CompositeDisposable()
    private val resultsSubject = BehaviorSubject.create<Resource<List<Book>>>()

    fun load() {
        loadMore(0)
    }

    /** The page starting after the first [offset] books found. */
    fun loadMore(offset: Int) {
        disposables.add(dataSource.searchBooks(keyword.orEmpty(), offset)
                .map { Resource(it) }
                .onErrorReturn { Resource(ResourceState.ERROR, "搜索失败") }
                .subscribe({ resultsSubject.onNext(it) }, Throwable::printStackTrace))
    }

    /** Drops the pages still loading for the old keyword, then loads the first page of the new. */
    fun search(keyword: String) {
        this.keyword = keyword
        disposables.clear()
        load()
    }

    fun detach() {
        disposables.clear()
    }

    fun observeResults(): Observable<Resource<List<Book>>> = resultsSubject.hide()
}
