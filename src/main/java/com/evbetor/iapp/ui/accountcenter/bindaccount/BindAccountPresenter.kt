/*
 * Loads the user's binding state and sends WeChat or QQ codes to the repository, reporting through
 * two streams: Resource<BindMessage> results and user-facing text. All requests share one
 * CompositeDisposable, so refresh and dispose cancel fetches and binds alike; a successful bind
 * reloads the state.
 */
package com.evbetor.iapp.ui.accountcenter.bindaccount

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.BindMessage
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.exception.ApiObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable

class BindAccountPresenter(
    private val repository: DataRepository,
    private val deviceId: String) {

  private val disposables = CompositeDisposable()

  private val bindMessageSubject = io.reactivex.subjects.BehaviorSubject.create<Resource<BindMessage>>()
  /**
   * BehaviorSubjects keep their last value, so a late subscriber still gets the latest state and
   * message.
   */
  private val messageSubject = io.reactivex.subjects.BehaviorSubject.create<String>()

  fun refresh() {
    // Clearing first drops any in-flight fetch or bind.
    dispose()
    loadBindMessage()
  }

  fun bindWechat(code: String) {
    disposables.add(
        repository.bindWechat(code, deviceId)
            .subscribeWith(object : ApiObserver<Any>() {
              override fun onError(errorCode: Int, message: String) {
                messageSubject.onNext(message)
              }

              override fun onSuccess(t: Any) {
                messageSubject.onNext("微信绑定成功")
                loadBindMessage()
              }
            }))
  }

  fun bindQQ(code: String) {
    disposables.add(
        repository.bindQq(code, deviceId)
            .subscribeWith(object : ApiObserver<Any>() {
              override fun onError(errorCode: Int, message: String) {
                messageSubject.onNext(message)
              }

              override fun onSuccess(t: Any) {
                messageSubject.onNext("QQ绑定成功")
                loadBindMessage()
              }
            }))
  }

  fun dispose() {
    // clear, unlike dispose, leaves the container usable for later requests.
    disposables.clear()
  }

  fun bindMessageStream(): Observable<Resource<BindMessage>> {
    return bindMessageSubject.hide()
  }

  fun messageStream(): Observable<String> {
    return messageSubject.hide()
  }

  private fun loadBindMessage() {
    disposables.add(repository.getBindMessage()
        .map { Resource(it) }
        .onErrorReturn { Resource<BindMessage>(ResourceState.ERROR, "获取用户绑定信息失败") }
        .subscribe({ bindMessageSubject.onNext(it) },
        Throwable::printStackTrace))
  }
}
