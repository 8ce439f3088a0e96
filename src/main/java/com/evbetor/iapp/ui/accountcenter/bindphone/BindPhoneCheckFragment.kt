/*
 * Lets the user type a phone number and asks the presenter whether that number is already bound
 * before moving on. Text changes, debounced by 300 ms, enable or disable the submit button. A
 * click normalizes and validates the number, stores it in phoneNumber, shows a blocking dialog and
 * calls checkAccount. The result arrives through observeCheckAccount: ERROR pushes
 * BindPhoneFragment with the number and hasPhone, and SUCCESS shows a toast. Every subscription
 * goes into mDisposable and is cleared, along with the presenter's, in onDestroyView.
 */
package com.evbetor.iapp.ui.accountcenter.bindphone

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.ipaynow.plugin.conf.PluginConfig
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.evbetor.iapp.R
import com.evbetor.iapp.data.Injection
import com.evbetor.iapp.data.pojo.User
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.util.FileSizeFormatter
import com.evbetor.iapp.util.SystemUtils
import com.evbetor.iapp.util.ToastUtils
import com.evbetor.iapp.view.LoadingDialog
import com.evbetor.iapp.widget.EditTextWatcher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotterknife.bindView
import vcokey.io.component.utils.PhoneValidator
import java.util.concurrent.TimeUnit

class BindPhoneCheckFragment : Fragment() {

    private val mPhone: EditText by bindView(R.id.bind_phone_number)
    private val mButton: Button by bindView(R.id.bind_submit)
    private val mViewClear: ImageView by bindView(R.id.bind_phone_clear)

    /**
     * Set from the user delivered by observeUser and passed on to BindPhoneFragment. It stays
     * false until that user arrives.
     */
    private var hasPhone = false
    private val mDisposable by lazy { CompositeDisposable() }
    private val mDialog by lazy { LoadingDialog(context) }

    /**
     * Built with the context from PluginConfig rather than the fragment's own context.
     */
    private val mPresenter: BindPhonePresenter by lazy {
        BindPhonePresenter(Injection.provideDataSource(PluginConfig.context))
    }

    // Phone number that was last submitted for checking
    private var phoneNumber = ""

    private fun setupBindCheck(user: User) {
        hasPhone = !user.mobile.isNullOrEmpty()
    }

    /**
     * Only ERROR and SUCCESS change the screen. Any other state leaves the loading dialog showing
     * until a later result or message arrives.
     */
    private fun setupCheckResult(resource: Resource<Any>) {
        when (resource.state) {
            ResourceState.ERROR -> {
                // 该手机号未被绑定 准许绑定
                mDialog.dismiss()
                requireFragmentManager().beginTransaction().apply {
                    // Uses the number stored at click time, not the current field text, so edits
                    // made while the check runs are not passed on.
                    add(R.id.container, BindPhoneFragment.factory.get(phoneNumber, hasPhone), BindPhoneFragment::class.java.simpleName)
                    addToBackStack(null)
                }.commit()
            }
            ResourceState.SUCCESS -> showMessage("该手机号已被绑定")
            else -> {}
        }
    }

    private fun setupViews() {
        mDialog.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage("正在检查手机号")
        }

        mPhone.addTextChangedListener(EditTextWatcher(mPhone))
        mPhone.requestFocus()
        // skip(1) drops the emission made on subscribe with the current text. debounce turns a
        // quick burst such as typing 1, 3, 8 into a single event 300 ms after the last key. Blank
        // text disables the button.
        RxTextView.textChangeEvents(mPhone)
                .skip(1L)
                .debounce(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.text().isNullOrBlank()) {
                        mButton.isEnabled = false
                    } else {
                        if (!mButton.isEnabled) {
                            mButton.isEnabled = true
                        }
                    }
                }
                .addTo(mDisposable)

        RxView.clicks(mButton).subscribe {
            // The number is normalized before validation. An invalid number hides the keyboard and
            // shows a toast without calling the presenter.
            val phone = FileSizeFormatter.normalizePhone(mPhone.text.toString())
            if (PhoneValidator.isMatchedPhoneNum(phone)) {
                phoneNumber = phone
                mDialog.show()
                mPresenter.checkAccount(phone)
            } else {
                SystemUtils.toggleSoftInput(mButton, false)
                showMessage("请输入正确的手机号码")
            }
        }
            .addTo(mDisposable)

        // Clearing the field also feeds the text-change stream, which disables the button once the
        // debounce delay has passed.
        RxView.clicks(mViewClear).subscribe { mPhone.text.clear() }
            .addTo(mDisposable)
    }

    private fun observeViewModel() {
        // Every stream is moved to the main thread because its handler touches views or shows
        // toasts.
        mPresenter.observeUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::setupBindCheck)
                .addTo(mDisposable)

        mPresenter.observeCheckAccount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::setupCheckResult)
                .addTo(mDisposable)

        mPresenter.observeMessages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::showMessage)
                .addTo(mDisposable)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bind_phone_check_fragment, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The user fetch starts as soon as the fragment attaches. Its result is read through
        // observeUser, which is subscribed in onViewCreated.
        mPresenter.fetchUser()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().title = "绑定手机"
        setupViews()
        observeViewModel()
    }

    /**
     * Dismisses the dialog first, so a presenter error message also ends the loading state.
     */
    fun showMessage(message: String) {
        mDialog.dismiss()
        ToastUtils.showToast(context, message)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mDialog.dismiss()
        mPresenter.clearDisposables()
        // clear, unlike dispose, keeps the container usable. This matters when the view is
        // recreated from the back stack and setupViews adds new subscriptions.
        mDisposable.clear()
    }
}
