/*
 * Settings-screen presenter that computes cache sizes, clears book cache entries and checks for
 * app updates. Each load method subscribes to a one-shot source and pushes the result into a
 * subject. The screen reads those results through the observe methods. Image and book sizes go to
 * BehaviorSubjects, so a late observer still gets the latest value. Update results go to a
 * PublishSubject, so anything emitted before observeUpdate is subscribed is lost.
 */
package com.evbetor.iapp.ui.setting

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.Update
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.util.FileSizeFormatter
import com.evbetor.iapp.util.getFileSize
import io.paperdb.Paper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.FilenameFilter
import java.util.concurrent.Callable

internal class SettingPresenter(private val repository: DataRepository) {

    private val disposables = CompositeDisposable()

    private val imageCacheSubject = BehaviorSubject.create<String>()
    private val bookCacheSubject = BehaviorSubject.create<String>()
    private val updateSubject = PublishSubject.create<Resource<Update>>()

    fun checkUpdate() {
        // Failures reach observers as an ERROR resource pushed by doOnError, while the subscribe
        // error handler only logs. Observers therefore never get onError and stay subscribed for
        // later checks.
        disposables.add(repository.checkUpdate()
                .doOnNext({ updateSubject.onNext(Resource(it)) })
                .doOnError({ updateSubject.onNext(Resource(ResourceState.ERROR, "获取更新失败")) })
                .subscribe({ _ -> }, Throwable::printStackTrace))
    }

    /**
     * A null directory does nothing and emits no value. No scheduler is set, so the size is
     * computed on the calling thread.
     */
    fun loadImageCacheSize(dir: File?) {
        if (dir != null) {
            disposables.add(Observable.fromCallable { getFileSize(dir) }
                    .map(ImageSizeFormatter)
                    .subscribe({ imageCacheSubject.onNext(it) }, Throwable::printStackTrace))
        }
    }

    fun loadBookCacheSize(dir: File?) {
        if (dir != null) {
            disposables.add(calculateFormattedSize(dir)
                    .subscribe({ bookCacheSubject.onNext(it) }, Throwable::printStackTrace))
        }
    }

    /**
     * Unlike the load methods, this is cold and does nothing until the caller subscribes; the work
     * then runs on the io scheduler.
     */
    fun deleteBookCache(dir: File): Observable<Boolean> {
        return Observable.fromCallable(BookCacheCleaner(dir))
                .subscribeOn(Schedulers.io())
    }

    fun observeImageCache(): Observable<String> {
        // hide() stops callers from casting the result back to a Subject and emitting into it.
        return imageCacheSubject.hide()
    }

    fun observeBookCache(): Observable<String> {
        return bookCacheSubject.hide()
    }

    fun observeUpdate(): Observable<Resource<Update>> {
        return updateSubject.hide()
    }

    private fun calculateFormattedSize(dir: File): Observable<String> {
        return Observable.fromCallable(CacheSizeTask(dir))
                .map(BookSizeFormatter)
    }

    private class CacheSizeTask(private val dir: File) : Callable<Long> {

        /**
         * The book cache size is the summed size of only the matching entries; an empty match
         * gives 0.
         */
        override fun call(): Long {
            return dir.listFiles(NumericDirFilter()).map { getFileSize(it) }.sum()
        }

        // Accepts names of five or more characters: any first character but '0', then digits.
        private class NumericDirFilter : FilenameFilter {

            /**
             * matches() must cover the whole name: "12345" passes, while "01234" and "1234" do
             * not.
             */
            private val numbers = "[^0]\\d{4,}".toRegex()

            override fun accept(dir: File, name: String): Boolean {
                return numbers.matches(name)
            }
        }
    }

    private object ImageSizeFormatter : Function<Long, String> {
        override fun apply(size: Long): String {
            return FileSizeFormatter.format(size)
        }
    }

    private object BookSizeFormatter : Function<Long, String> {
        override fun apply(size: Long): String {
            return FileSizeFormatter.format(size)
        }
    }

    private class BookCacheCleaner(private val dir: File) : Callable<Boolean> {

        override fun call(): Boolean {
            // The pattern is the same as in NumericDirFilter, so the entries deleted are the ones
            // the size counts; each matching name is used as a Paper book name.
            val numbers = "[^0]\\d{4,}".toRegex()
            dir.list { _, name -> name.matches(numbers) }
                    .forEach { Paper.book(it).destroy() }
            return true
        }
    }
}
