/*
 * Holds the paging state for a record list and exposes it only as read-only streams. Subclasses
 * implement loadPage, push pages and page states into the behavior subjects and messages into the
 * publish subject, and keep their work in disposables. A new subscriber receives the latest page
 * and status again, but only messages sent after it subscribes.
 */
package com.evbetor.iapp.ui.accountcenter.record

import com.evbetor.iapp.common.config.PageState
import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.util.DateUtils
import com.evbetor.iapp.util.EqualityUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

abstract class RecordPresenter<T>(val repository: DataRepository) {

    /**
     * 已分页的记录
     */
    val loadedMonths: MutableSet<String> = LinkedHashSet()
    /**
     * Cleared by both reset and dispose, so pending loads stop while the composite stays reusable.
     */
    val disposables = CompositeDisposable()
    val mRecordSubject: BehaviorSubject<List<T>> = BehaviorSubject.create<List<T>>()
    val mStatusSubject: BehaviorSubject<PageState> = BehaviorSubject.create<PageState>()
    val mMsgSubject: PublishSubject<String> = PublishSubject.create<String>()

    // The names the subclasses use
    val recordSubject get() = mRecordSubject
    val statusSubject get() = mStatusSubject
    val msgSubject get() = mMsgSubject


    /**
     * Takes a yyyy-MM-dd string. A date in the current month gives 本月; any other date gives its
     * yyyy-MM form.
     */
    fun formatMonthLabel(date: String): String {
        val month = DateUtils.formatDatetime(DateUtils.parse(date, "yyyy-MM-dd"), "yyyy-MM")
        val currentMonth = DateUtils.formatDatetime(System.currentTimeMillis(), "yyyy-MM")
        return if (EqualityUtils.isEqual(month, currentMonth)) "本月" else month
    }

    /**
     * Cancels loads and forgets the loaded months, but leaves the subjects holding their last
     * values.
     */
    open fun reset() {
        loadedMonths.clear()
        disposables.clear()
    }

    open fun dispose() {
        disposables.clear()
    }

    fun observeRecords(): Observable<List<T>> {
        // hide stops callers from casting back to the subject and emitting into it.
        return mRecordSubject.hide()
    }

    fun observeStatus(): Observable<PageState> {
        return mStatusSubject.hide()
    }

    fun observeMessages(): Observable<String> {
        return mMsgSubject.hide()
    }

    abstract fun loadPage(page: Int)
}
