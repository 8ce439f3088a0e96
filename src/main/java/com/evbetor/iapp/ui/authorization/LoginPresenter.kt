package com.evbetor.iapp.ui.authorization

import com.evbetor.iapp.R
import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.User
import com.evbetor.iapp.exception.ApiObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import vcokey.io.component.utils.PhoneValidator

/**
 * Sign-in with phone and password, sign-up with phone, SMS code and password, and WeChat or QQ
 * sign-in with the code their screens give. Malformed fields end in a message, with no request.
 */
class LoginPresenter(private val repository: DataRepository, private val deviceId: String) {

  private val disposables = CompositeDisposable()
  private val userSubject = PublishSubject.create<User>()
  private val messageSubject = PublishSubject.create<Int>()
  private val errorSubject = PublishSubject.create<String>()
  private val codeSentSubject = PublishSubject.create<String>()

  /** The signed-in user. */
  fun observeUser(): Observable<User> = userSubject.hide()

  /** A string resource: a refused field or a state to tell. */
  fun observeMessage(): Observable<Int> = messageSubject.hide()

  /** The server's message of a failed request. */
  fun observeError(): Observable<String> = errorSubject.hide()

  /** The phone an SMS code was sent to. */
  fun observeCodeSent(): Observable<String> = codeSentSubject.hide()

  fun signIn(phone: String, password: String) {
    if (checkPhone(phone) && checkPassword(password)) {
      request(repository.loginByPhone(phone, password, deviceId))
    }
  }

  fun sendCode(phone: String) {
    if (!checkPhone(phone)) return
    disposables.add(repository.getPhoneVerifyCode(phone, "register")
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(object : ApiObserver<Any>() {
          override fun onSuccess(t: Any) {
            codeSentSubject.onNext(phone)
          }

          override fun onError(code: Int, message: String) {
            errorSubject.onNext(message)
          }
        }))
  }

  fun signUp(phone: String, code: String, password: String) {
    if (!checkPhone(phone)) return
    if (code.isBlank()) {
      messageSubject.onNext(R.string.login_code_hint)
      return
    }
    if (checkPassword(password)) {
      request(repository.register(phone, password, "", code.trim(), deviceId))
    }
  }

  fun signInWechat(code: String?) = request(repository.loginByWechat(code, deviceId, false))

  fun signInQQ(code: String?) = request(repository.loginByQqWeb(code, deviceId, false))

  fun dispose() {
    disposables.clear()
  }

  private fun request(stream: Observable<User>) {
    disposables.add(stream.subscribeWith(object : ApiObserver<User>() {
      override fun onSuccess(t: User) {
        userSubject.onNext(t)
      }

      override fun onError(code: Int, message: String) {
        errorSubject.onNext(message)
      }
    }))
  }

  private fun checkPhone(phone: String): Boolean {
    val valid = PhoneValidator.isValid(phone)
    if (!valid) messageSubject.onNext(R.string.login_phone_invalid)
    return valid
  }

  private fun checkPassword(password: String): Boolean {
    val valid = password.length in 6..20
    if (!valid) messageSubject.onNext(R.string.login_password_invalid)
    return valid
  }
}
