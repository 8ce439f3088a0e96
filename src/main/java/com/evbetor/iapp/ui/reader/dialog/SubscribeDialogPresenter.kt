/*
 * Drives a chapter purchase dialog for one book and chapter. start loads the user's coin and
 * premium amounts and the chapter's subscription info, and subscribe makes the purchase. Each
 * result goes to its own BehaviorSubject, exposed read-only, and failures become text on the
 * message subject. All requests share one CompositeDisposable, so stop or a second start cancels
 * anything still pending.
 */
package com.evbetor.iapp.ui.reader.dialog

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.SubscribeInfo
import com.evbetor.iapp.data.pojo.SubscribeResult
import com.evbetor.iapp.data.pojo.Surplus
import com.evbetor.iapp.exception.ApiObserver
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class SubscribeDialogPresenter(
        private val dataSource: DataRepository,
        private val bookId: Int,
        private val chapterId: Int) {

    private val disposables = CompositeDisposable()
    private val subscribeInfoSubject = BehaviorSubject.create<SubscribeInfo>()
    private val surplusSubject = BehaviorSubject.create<Surplus>()
    /**
     * Because this is a BehaviorSubject, a new observer receives the last message again.
     */
    private val messageSubject = BehaviorSubject.create<String>()
    private val subscribedSubject = BehaviorSubject.create<SubscribeResult>()

    fun start() {
        // Clearing first drops the requests of an earlier start, so a restart never leaves two
        // sets of loads running.
        disposables.clear()
        loadSurplus()
        loadSubscribeInfo()
    }

    fun stop() {
        disposables.clear()
    }

    fun observeSubscribeInfo(): Observable<SubscribeInfo> = subscribeInfoSubject.hide()
    fun observeSurplus(): Observable<Surplus> = surplusSubject.hide()
    fun observeMessage(): Observable<String> = messageSubject.hide()
    fun observeSubscribed(): Observable<SubscribeResult> = subscribedSubject.hide()

    /** Buys this chapter, or with batch every unbought VIP chapter from it on. */
    fun subscribe(batch: Boolean) {
        val flow = if (batch) dataSource.subscribeBatch(bookId, chapterId, 0, 1)
        else dataSource.subscribeChapters(bookId, chapterId, 1)
        // This is tracked with the loads, so stop also drops a purchase whose result has not
        // arrived yet.
        disposables.add(flow.subscribeWith(object : ApiObserver<SubscribeResult>() {

            override fun onError(code: Int, msg: String?) {
                // Uses a fixed fallback text when msg is null.
                messageSubject.onNext(msg ?: "订阅失败")
            }

            override fun onSuccess(result: SubscribeResult) {
                subscribedSubject.onNext(result)
            }
        }))
    }

    private fun loadSubscribeInfo() {
        disposables.add(dataSource.getSubscribeInfo(bookId.toString(), chapterId.toString())
                .subscribeWith(object : ApiObserver<SubscribeInfo>() {

                    override fun onError(code: Int, msg: String?) {
                        messageSubject.onNext("无法获取订阅信息, 原因：$code-$msg")
                    }

                    override fun onSuccess(info: SubscribeInfo?) {
                        // A null info is dropped silently and leaves observers of the info subject
                        // with no value.
                        if (info != null) {
                            subscribeInfoSubject.onNext(info)
                        }
                    }
                }))
    }

    private fun loadSurplus() {
        // Errors here are only printed and are not sent to the message subject.
        disposables.add(dataSource.getUserInfo()
                .map { Surplus(it.coin, it.premium) }
                .doOnNext { surplusSubject.onNext(it) }
                .subscribe({}, Throwable::printStackTrace))
    }
}
