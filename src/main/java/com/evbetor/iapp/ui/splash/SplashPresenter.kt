package com.evbetor.iapp.ui.splash

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.Advertising
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class SplashPresenter(private val repository: DataRepository) {

    private val disposables = CompositeDisposable()

    private val recommendsSubject = BehaviorSubject.create<Boolean>()
    private val advertisingSubject = BehaviorSubject.create<Advertising>()

    fun start() {
        // Clearing first keeps repeated start calls from stacking duplicate subscriptions.
        dispose()
        subscribeRecommends()
        subscribeAdvertising()
    }

    fun dispose() {
        // clear rather than dispose keeps the container reusable for the next start.
        disposables.clear()
    }

    fun observeRecommends(): Observable<Boolean> {
        return recommendsSubject.hide()
    }

    fun observeAdvertising(): Observable<Advertising> {
        return advertisingSubject.hide()
    }

    private fun subscribeRecommends() {
        val disposable = repository.hasUnreadMessages()
                .subscribe({ recommendsSubject.onNext(it) }, Throwable::printStackTrace)
        disposables.add(disposable)
    }

    private fun subscribeAdvertising() {
        val disposable = repository.getAdvertising()
                .subscribe({ advertisingSubject.onNext(it) }, Throwable::printStackTrace)
        disposables.add(disposable)
    }
}
