/*
 * Runs the phone-binding network calls and hands their results to views through subjects rather
 * than return values. Each request method subscribes to a DataRepository call and adds that
 * subscription to one CompositeDisposable. It turns both success and failure into an emission, so
 * a view must subscribe through the observe methods before results arrive. clearDisposables drops
 * in-flight requests but keeps the subjects, so the same presenter can serve a view created again.
 */
package com.evbetor.iapp.ui.accountcenter.bindphone

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.BindCode
import com.evbetor.iapp.data.pojo.User
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.exception.ApiObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class BindPhonePresenter(mDataSource: DataRepository) {

    private val dataSource: DataRepository = mDataSource

    /**
     * Every request subscription is added here. clear() keeps it usable for later requests.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * PublishSubjects do not replay, so only current subscribers see check results, bind codes
     * and messages, and a view created again does not act on an old one.
     */
    private val checkAccountSubject = PublishSubject.create<Resource<Any>>()

    private val bindCodeSubject = PublishSubject.create<Resource<BindCode>>()

    /**
     * As a BehaviorSubject, it gives each new subscriber the latest bind result immediately.
     */
    private val bindSubject = BehaviorSubject.create<Resource<User>>()

    private val messageSubject = PublishSubject.create<String>()

    /**
     * Also a BehaviorSubject, so observers get the last fetched user as soon as they subscribe.
     */
    private val userSubject = BehaviorSubject.create<User>()

    /**
     * Loads the current user and drops failures silently. No observeOn is applied, so userSubject
     * emits on whatever thread the data source delivers on.
     */
    fun fetchUser() {
        val disposable = dataSource.userInfo
            .subscribeWith(object : ApiObserver<User>() {
                override fun onError(code: Int, message: String?) {
                }

                override fun onSuccess(t: User) {
                    userSubject.onNext(t)
                }
            })
        disposables.add(disposable)
    }

    fun checkAccount(phoneNumber: String) {
        val disposable = dataSource.checkUser(phoneNumber)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ApiObserver<Any>() {
                override fun onError(code: Int, message: String) {
                    // A positive code, e.g. 1, becomes an ERROR resource with an empty message on
                    // the check stream. A code of 0 or below, e.g. -1, is sent as text on the
                    // message stream instead.
                    if (code > 0) {
                        checkAccountSubject.onNext(Resource(ResourceState.ERROR, ""))
                    } else {
                        messageSubject.onNext(message)
                    }
                }

                override fun onSuccess(body: Any) {
                    checkAccountSubject.onNext(Resource(body))
                }
            })
        disposables.add(disposable)
    }

    /**
     * direct picks the flow: true binds the phone directly and reports on bindSubject,
     * false requests a bind code and reports on bindCodeSubject. Errors are emitted as ERROR
     * resources, not stream errors, so subscribers stay subscribed.
     */
    fun submitBinding(phoneNumber: String, code: String, codeType: String, direct: Boolean) {
        // Each call starts a new request, so submitting twice emits two results on the chosen
        // subject.
        if (direct) {
            val disposable = dataSource.bindPhone(phoneNumber, code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiObserver<User>() {
                    override fun onError(code: Int, message: String) {
                        bindSubject.onNext(Resource(ResourceState.ERROR, message))
                    }

                    override fun onSuccess(user: User) {
                        bindSubject.onNext(Resource(user))
                    }
                })
            disposables.add(disposable)
        } else {
            val disposable = dataSource.requestBindCode(phoneNumber, code, codeType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiObserver<BindCode>() {
                    override fun onError(code: Int, message: String) {
                        bindCodeSubject.onNext(Resource(ResourceState.ERROR, message))
                    }

                    override fun onSuccess(bindCode: BindCode) {
                        bindCodeSubject.onNext(Resource(bindCode))
                    }
                })
            disposables.add(disposable)
        }
    }

    fun sendVerificationCode(phoneNumber: String) {
        // The verification-code type is always bind, whatever codeType the fragment holds. Success
        // and failure both end up as text on the message stream, where the fragment shows them as
        // a toast.
        val disposable = dataSource.getPhoneVerifyCode(phoneNumber, "bind")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ApiObserver<Any>() {
                override fun onError(code: Int, message: String) {
                    messageSubject.onNext(message)
                }

                override fun onSuccess(body: Any) {
                    messageSubject.onNext("短信验证码发送成功")
                }
            })
        disposables.add(disposable)
    }

    /**
     * Cancels pending requests, so their results are never emitted. The subjects stay open for
     * later calls.
     */
    fun clearDisposables() {
        disposables.clear()
    }

    /**
     * hide() returns a plain Observable, so callers cannot push values into the subject. The other
     * observe methods below do the same.
     */
    fun observeUser(): Observable<User> {
        return userSubject.hide()
    }

    fun observeMessages(): Observable<String> {
        return messageSubject.hide()
    }

    fun observeCheckAccount(): Observable<Resource<Any>> {
        return checkAccountSubject.hide()
    }

    fun observeBindCode(): Observable<Resource<BindCode>> {
        return bindCodeSubject.hide()
    }

    fun observeBind(): Observable<Resource<User>> {
        return bindSubject.hide()
    }
}
