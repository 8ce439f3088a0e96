/*
 * Asks for a phone number, validates it locally, checks it through the presenter and, on success,
 * stacks BindPhoneFragment on top. A button click normalizes and validates the input, then shows a
 * non-cancelable loading dialog and calls checkAccount. Results come back through the presenter's
 * streams, observed on the main thread, and either open the next fragment or show a toast. The
 * user load starts in onAttach, before onViewCreated subscribes to the streams. All subscriptions
 * go into one CompositeDisposable, which onDestroyView clears along with the presenter's
 * disposables.
 */
package com.evbetor.iapp.ui.accountcenter.changepassword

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
import com.evbetor.iapp.ui.accountcenter.bindphone.BindPhoneFragment
import com.evbetor.iapp.util.FileSizeFormatter
import com.evbetor.iapp.util.SystemUtils
import com.evbetor.iapp.util.ToastUtils
import com.evbetor.iapp.view.LoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotterknife.bindView
import vcokey.io.component.utils.PhoneValidator
import java.util.concurrent.TimeUnit

class ChangePasswordCheckFragment : Fragment() {

    /**
     * True once a loaded user has a non-empty mobile. A null mobile counts as empty.
     */
    private var hasMobile = false
    /**
     * Holds the number last sent for checking, so onCheckResult can pass it to BindPhoneFragment.
     * The click lambda's local phone shadows it.
     */
    private var phone = ""

    private val phoneInput: EditText by bindView(R.id.change_password_number)

    private val button: Button by bindView(R.id.change_password_submit)

    private val viewClear: ImageView by bindView(R.id.change_password_clear)


    private val disposables by lazy { CompositeDisposable() }
    /**
     * Lazy because requireContext() throws before the fragment is attached. Its first use is in
     * setupListeners, after the view exists.
     */
    private val dialog by lazy { LoadingDialog(requireContext()) }

    private val presenter by lazy {
        ChangePasswordPresenter(Injection.provideDataSource(PluginConfig.context))
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.change_password_check_fragment, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Starts the user request before onViewCreated subscribes to userStream.
        presenter.loadUser()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle("找回密码")
        setupListeners()
        observeViewModel()
    }

    private fun setupListeners() {
        // The dialog cannot be cancelled by the user. It closes only through showMessage, a
        // successful check, or onDestroyView.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage("正在检查手机号")
        phoneInput.requestFocus()

        // skip(1) drops the event emitted with the current text on subscribe, so the button keeps
        // its layout state until the user types. The button state then updates 300 ms after the
        // last change, and whitespace-only text disables it.
        RxTextView.textChangeEvents(phoneInput)
            .skip(1)
            .debounce(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { event -> this.button.isEnabled = event.text().isNotBlank() }
            .addTo(disposables)

        RxView.clicks(button)
            .subscribe {
                // The normalized form is the value that gets validated, stored and sent to the
                // presenter.
                val phone = FileSizeFormatter.normalizePhone(phoneInput.text.toString())
                if (!PhoneValidator.isValid(phone)) {
                    SystemUtils.toggleSoftInput(button, false)
                    showMessage("请输入正确的手机号码")
                } else {
                    // The number is stored before the request so that onCheckResult opens
                    // BindPhoneFragment with exactly the checked number.
                    this.phone = phone
                    dialog.show()
                    presenter.checkAccount(phone)
                }
            }
            .addTo(disposables)

        RxView.clicks(viewClear)
            .subscribe { phoneInput.text.clear() }
            .addTo(disposables)
    }


    private fun observeViewModel() {
        disposables.add(
            presenter.userStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserLoaded)
        )

        disposables.add(
            presenter.checkAccountStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCheckResult)
        )
        disposables.add(
            presenter.messageStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showMessage)
        )
    }

    private fun onUserLoaded(user: User) {
        hasMobile = !user.mobile.isNullOrEmpty()
    }

    /**
     * SUCCESS adds BindPhoneFragment and puts it on the back stack, so back returns here. ERROR
     * shows the message, which also closes the dialog. Any other state leaves the dialog showing.
     */
    private fun onCheckResult(resource: Resource<*>) {
        when (resource.state) {
            ResourceState.SUCCESS -> {
                dialog.dismiss()
                val transaction = requireFragmentManager().beginTransaction()
                transaction.add(
                    R.id.container,
                    BindPhoneFragment.factory.newInstanceAfterCheck(phone),
                    BindPhoneFragment::class.java.simpleName
                )
                // Because the new fragment was added rather than replacing this one, this fragment
                // stays underneath it in the container.
                transaction.addToBackStack(null)
                transaction.commit()
            }
            ResourceState.ERROR -> showMessage(resource.message)
            else -> {
            }
        }
    }

    fun showMessage(message: String) {
        // The dialog is dismissed first, so every message path leaves no spinner. This includes
        // the invalid-number branch, where the dialog was never shown.
        dialog.dismiss()
        ToastUtils.showToast(requireContext(), message)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dialog.dismiss()
        // The presenter's subscriptions are cleared together with this fragment's.
        presenter.clearDisposables()
        // clear rather than dispose keeps the container usable when the view is made again.
        disposables.clear()
    }

}
