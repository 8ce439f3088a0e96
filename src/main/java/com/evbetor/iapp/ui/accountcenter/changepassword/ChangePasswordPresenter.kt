/*
 * Runs the account and password calls on DataRepository and turns their outcomes into values on
 * subjects, which are exposed as read-only observables. Both password methods map a success into a
 * Resource and any error into an ERROR Resource with a fixed message, then push it to
 * changePasswordSubject. checkAccount sends HTTP errors to checkAccountSubject and other errors to
 * messageSubject. Every request goes into one CompositeDisposable, which clearDisposables empties
 * without completing the subjects, so the presenter keeps working for later calls.
 */
package com.evbetor.iapp.ui.accountcenter.changepassword

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.User
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.exception.ApiObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ChangePasswordPresenter(private val dataSource: DataRepository) {

    private val disposables = CompositeDisposable()

    /**
     * The BehaviorSubjects replay their latest value to new subscribers. checkAccountSubject is a
     * PublishSubject, so only current subscribers receive its results.
     */
    private val changePasswordSubject = BehaviorSubject.create<Resource<Any>>()
    private val messageSubject = BehaviorSubject.create<String>()
    private val checkAccountSubject = PublishSubject.create<Resource<Any>>()
    private val userSubject = BehaviorSubject.create<User>()

    /**
     * hide() stops callers from casting the stream back to a Subject and emitting into it.
     */
    val messageStream: Observable<String>
        get() = messageSubject.hide()

    val changePasswordStream: Observable<Resource<Any>>
        get() = changePasswordSubject.hide()

    val checkAccountStream: Observable<Resource<Any>>
        get() = checkAccountSubject.hide()

    val userStream: Observable<User>
        get() = userSubject.hide()

    /** The fragment reads the streams as calls. */
    fun messageStream() = messageStream

    fun checkAccountStream() = checkAccountStream

    fun userStream() = userStream

    /**
     * The error callback is empty, so a failed load leaves userStream without a new value.
     */
    fun loadUser() {
        disposables.add(
                dataSource.userInfo.subscribeWith(object : ApiObserver<User>() {
                    override fun onSuccess(user: User) {
                        userSubject.onNext(user)
                    }

                    override fun onError(httpStatus: Int, error: String) {
                    }
                })
        )
    }

    fun checkAccount(phone: String) {
        disposables.add(
                dataSource.checkUser(phone).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : ApiObserver<Any>() {
                    override fun onSuccess(body: Any) {
                        checkAccountSubject.onNext(Resource(body))
                    }

                    override fun onError(httpStatus: Int, error: String) {
                        // A positive HTTP status becomes an ERROR Resource for the account check.
                        // Any other failure goes out only as a plain message on messageStream.
                        if (httpStatus > 0) {
                            checkAccountSubject.onNext(Resource(ResourceState.ERROR, error))
                        } else {
                            messageSubject.onNext(error)
                        }
                    }
                })
        )
    }


    /**
     * This matches changePassword except that it passes false as the third argument. observeOn
     * comes before map, so the Resource is built on the main thread.
     */
    fun resetPassword(authCode: String, passWord: String) {
        disposables.add(
                dataSource.changePassword(authCode, passWord, false)
                        .observeOn(AndroidSchedulers.mainThread())
                        .let {
                            // onErrorReturn turns any failure into a single ERROR Resource, so
                            // subscribers get a value instead of an error and the subject stays
                            // open.
                            it.map { Resource<Any>(it) }
                                    .onErrorReturn {
                                        Resource<Any>(ResourceState.ERROR, "修改失败")
                                    }
                        }
                        .subscribe (
                                {
                                    changePasswordSubject.onNext(it)
                                },
                                Throwable::printStackTrace
                        )
        )
    }

    fun changePassword(authCode: String, passWord: String) {
        disposables.add(
                dataSource.changePassword(authCode, passWord, true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .let {
                            it.map { Resource<Any>(it) }
                                    .onErrorReturn {
                                        Resource<Any>(ResourceState.ERROR, "修改失败")
                                    }
                        }
                        .subscribe(
                                {
                                    changePasswordSubject.onNext(it)
                                },
                                Throwable::printStackTrace
                        )
        )
    }

    /**
     * clear cancels the requests in flight but lets new ones be added afterwards.
     */
    fun clearDisposables() {
        disposables.clear()
    }
}
