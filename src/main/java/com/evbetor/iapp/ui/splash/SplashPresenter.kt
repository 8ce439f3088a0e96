/*
 * Splash-screen presenter that starts two repository requests and republishes their results. It
 * reports whether the shelf has updates, and it passes on the advertising data. Both go through
 * BehaviorSubjects, so the screen gets the latest values whenever it subscribes.
 */
package com.evbetor.iapp.ui.splash

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.Advertising
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class SplashPresenter(private val repository: DataRepository) {

    private val disposables = CompositeDisposable()

    private val shelfUpdatedSubject = BehaviorSubject.create<Boolean>()
    private val advertisingSubject = BehaviorSubject.create<Advertising>()

    fun start() {
        // Clearing first keeps a repeated start() from stacking duplicate subscriptions. The
        // subjects keep their last values, so observers see old results until new ones arrive.
        dispose()
        subscribeShelfUpdates()
        subscribeAdvertising()
    }

    fun dispose() {
        disposables.clear()
    }

    fun observeShelfUpdated(): Observable<Boolean> {
        return shelfUpdatedSubject.hide()
    }

    fun observeAdvertising(): Observable<Advertising> {
        return advertisingSubject.hide()
    }

    private fun subscribeShelfUpdates() {
        disposables.add(repository.checkBookUpdates()
                .subscribe({ shelfUpdatedSubject.onNext(it) }, Throwable::printStackTrace))
    }

    private fun subscribeAdvertising() {
        disposables.add(repository.getAdvertising()
                .subscribe({ advertisingSubject.onNext(it) }, Throwable::printStackTrace))
    }
}
