package com.evbetor.iapp.ui.reader

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class StickyValue<T : Any>(initialValue: T) {

    private val subject = BehaviorSubject.create<T>()
    private var value = initialValue

    // Falls back to the initial value until one has been emitted.
    fun getValue(): T {
        return if (subject.hasValue()) subject.value!! else value
    }

    fun setValue(value: T) {
        subject.onNext(value)
    }

    /**
     * Only values passed to setValue are emitted; the initial value never is.
     */
    fun observeValue(): Observable<T> = subject.hide()
}
