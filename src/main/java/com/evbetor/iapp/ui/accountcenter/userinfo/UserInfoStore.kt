/*
 * Holds user profile state for the screen: the user, the avatar upload result, the account binding
 * info and one-off messages. Each sits on its own subject, and callers read it through the observe
 * methods. start drops earlier subscriptions and then fetches the user and the binding info.
 * uploadAvatar reports success or failure on the avatar subject, and it also sends failures as a
 * message.
 */
package com.evbetor.iapp.ui.accountcenter.userinfo

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.BindMessage
import com.evbetor.iapp.data.pojo.User
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.exception.ApiObserver
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.File

class UserInfoStore(private val repository: DataRepository) {

  /**
   * Behavior subjects replay their latest value, so an observer that resubscribes sees the last
   * user, avatar or binding result. Messages use a PublishSubject and reach only observers present
   * at emission.
   */
  val userSubject = BehaviorSubject.create<User>()
  val messageSubject = PublishSubject.create<String>()
  val avatarSubject = BehaviorSubject.create<Resource<File>>()
  val bindMessageSubject = BehaviorSubject.create<Resource<BindMessage>>()
  private val disposables = CompositeDisposable()

  fun start() {
    // Clearing first disposes of requests added by an earlier start, so their results do not mix
    // with the new ones.
    clearDisposables()
    loadUser()
    loadBindMessage()
  }

  fun uploadAvatar(avatarFile: File) {
    repository.uploadImage(avatarFile).subscribeWith(object : ApiObserver<File>() {
      override fun onSuccess(t: File) {
        avatarSubject.onNext(Resource(t))
      }

      override fun onError(code: Int, message: String?) {
        avatarSubject.onNext(Resource(ResourceState.ERROR, message ?: "上传失败"))
        messageSubject.onNext(message ?: "上传失败")
      }
    })
  }

  fun observeAvatar(): Observable<Resource<File>> {
    // hide returns an Observable that callers cannot cast back to the subject to emit into it.
    return avatarSubject.hide()
  }

  fun observeUser(): Observable<User> {
    return userSubject.hide()
  }

  fun observeMessage(): Observable<String> {
    return messageSubject.hide()
  }

  fun observeBindMessage(): Observable<Resource<BindMessage>> {
    return bindMessageSubject.hide()
  }

  fun isLoggedIn() = repository.isSignedIn()

  fun clearDisposables() {
    disposables.clear()
  }

  private fun loadUser() {
    disposables.add(repository.getUserInfo()
        .subscribeWith(object : ApiObserver<User>() {
          override fun onSuccess(t: User) {
            userSubject.onNext(t)
          }

          override fun onError(code: Int, message: String?) {
            messageSubject.onNext(message as String)
          }
        }))
  }

  fun loadBindMessage() {
    disposables.add(repository.bindMessage
        .map { Resource(it) }
        .onErrorReturn { Resource<BindMessage>(ResourceState.ERROR, "获取用户绑定信息失败") }
        .subscribe({ bindMessageSubject.onNext(it) }, Throwable::printStackTrace))
  }
}
