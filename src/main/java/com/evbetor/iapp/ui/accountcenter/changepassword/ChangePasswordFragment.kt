/*
 * Collects a new password, checks it, and sends it to the presenter as either a reset or a change,
 * depending on the code type passed in through the fragment arguments. The presenter's result
 * stream then drives the screen: success closes the host activity, and for "change_password" it
 * also restarts MainActivity in a fresh task, while errors are shown as toasts. The view getters
 * look up widgets on every access through requireView, so they only work between onViewCreated and
 * onDestroyView. The presenter and the loading dialog live as long as the fragment, but the Rx
 * subscriptions are tied to the view.
 */
package com.evbetor.iapp.ui.accountcenter.changepassword

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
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
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.ui.MainActivity
import com.evbetor.iapp.ui.accountcenter.requireView
import com.evbetor.iapp.util.SystemUtils
import com.evbetor.iapp.util.ToastUtils
import com.evbetor.iapp.view.LoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

class ChangePasswordFragment : Fragment(), View.OnClickListener {
    /**
     * Holds the view-bound subscriptions. onDestroyView uses clear rather than dispose, which
     * keeps the container usable when the view is recreated and setupViews and observeResults add
     * new subscriptions.
     */
    private val disposables by lazy {
        CompositeDisposable()
    }
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    /**
     * Both values are filled in onAttach. With no arguments bundle, codeType stays empty, so
     * onClick takes the changePassword branch and success only finishes the activity.
     */
    private var authCode = ""
    private var codeType = ""

    /**
     * The presenter is created on first use and kept across view recreation, together with its
     * last emitted result.
     */
    private val presenter: ChangePasswordPresenter by lazy {
        ChangePasswordPresenter(Injection.provideDataSource(PluginConfig.context))
    }


    /**
     * Each access calls findViewById on the current view, so the three getters throw before the
     * view exists or after it is destroyed.
     */
    private val passWordField: EditText
        get() = requireView().findViewById(R.id.pass_word)

    private val submitButton: Button
        get() = requireView().findViewById(R.id.pass_word_submit)

    private val passwordToggleView: ImageView
        get() = requireView().findViewById(R.id.pass_word_clear)

    /**
     * This flag records whether the toggle currently shows the password as plain text. It flips
     * after each click.
     */
    private var passwordVisible = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.change_password_fragment, container, false)
    }

    /**
     * The arguments are read here, so the values set by newInstance are available before the view
     * is created. A missing code_type key becomes "change_password".
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        val bundle = arguments
        if (bundle != null) {
            authCode = bundle.getString("auth_code", "")
            codeType = bundle.getString("code_type", "change_password")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle("修改密码")
        setupViews()
        observeResults()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Sets the title of the step the user returns to.
        requireActivity().setTitle("获取验证码")
        loadingDialog.dismiss()
        // Clearing the presenter's requests stops late results from reaching a view that has been
        // torn down.
        presenter.clearDisposables()
        disposables.clear()
    }

    override fun onClick(v: View) {
        val passWord = passWordField.text.toString()
        // Accepts 6 to 20 characters. For example, 5 characters are rejected, 20 pass and 21 are
        // rejected. The keyboard is hidden before the error toast is shown.
        if (TextUtils.isEmpty(passWord) || passWord.length > 20 || passWord.length < 6) {
            SystemUtils.toggleSoftInput(v, false)
            showError("请填写6-20新密码")
            return
        } else {
            loadingDialog.show()
        }
        // "bind_phone" calls resetPassword, and every other type calls changePassword. The loading
        // dialog stays up until handleResource or showError dismisses it.
        when (codeType) {
            "bind_phone" -> presenter.resetPassword(authCode, passWord)
            else -> presenter.changePassword(authCode, passWord)
        }
    }

    private fun setupViews() {
        loadingDialog.setCancelable(false)
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.setMessage("正在设置")
        submitButton.setOnClickListener(this)
        passWordField.requestFocus()
        // Enables the submit button only when the text is not blank, 300 ms after the last edit,
        // on the main thread. Because the initial value is skipped, the layout decides the button
        // state until the first edit.
        RxTextView.afterTextChangeEvents(passWordField)
                .skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.editable().isNullOrBlank()) {
                        if (submitButton.isEnabled) {
                            submitButton.isEnabled = false
                        }
                    } else {
                        if (!submitButton.isEnabled) {
                            submitButton.isEnabled = true
                        }
                    }
                }
                .addTo(disposables)
        RxView.clicks(passwordToggleView)
                .subscribe {
                    // A visible password gets the mask back. A hidden one gets a null
                    // transformation, which shows plain text. The icon is swapped to match.
                    val passwordTransformationMethod: TransformationMethod? = if (passwordVisible) {
                        passwordToggleView.setImageResource(R.drawable.ic_password_invisible)
                        PasswordTransformationMethod.getInstance()
                    } else {
                        passwordToggleView.setImageResource(R.drawable.ic_password_visible)
                        null
                    }
                    passWordField.transformationMethod = passwordTransformationMethod
                    passwordVisible = !passwordVisible
                }
                .addTo(disposables)
    }

    private fun observeResults() {
        // The change-password stream is backed by a BehaviorSubject, so subscribing again after
        // the view is recreated replays the last Resource straight into handleResource.
        disposables.add(presenter.changePasswordStream
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            handleResource(it)
                        }
                ))
    }

    private fun handleResource(resource: Resource<Any>) {
        when (resource.state) {
            ResourceState.SUCCESS -> {
                loadingDialog.dismiss()
                // Only "change_password" sends the user back to MainActivity. CLEAR_TASK with
                // NEW_TASK removes the existing activities first. All other types just finish the
                // host activity.
                if (codeType == "change_password") {
                    ToastUtils.showToast(requireContext().applicationContext, "已重置密码, 请重新登录")
                    val intent = Intent(requireContext(), MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
                requireActivity().finish()
            }
            // ERROR dismisses the dialog and shows the message. All other states are ignored.
            ResourceState.ERROR -> showError(resource.message)
            else -> {
            }
        }
    }

    private fun showError(message: String) {
        loadingDialog.dismiss()
        ToastUtils.showToast(requireContext(), message)
    }

    companion object Factory {
        /**
         * Stores the two values under the keys that onAttach reads.
         */
        fun newInstance(code: String, type: String): Fragment {
            val fragment = ChangePasswordFragment()
            val bundle = Bundle()
            bundle.putString("auth_code", code)
            bundle.putString("code_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

}
