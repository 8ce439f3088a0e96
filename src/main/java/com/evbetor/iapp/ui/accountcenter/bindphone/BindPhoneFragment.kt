/*
 * Shows a phone number, sends it an SMS verification code and submits the code the user types. It
 * runs in one of three modes set by the factory methods: bind_phone, change_password or
 * reset_password. Arguments are read in onAttach. onViewCreated then wires the views and
 * subscribes to the presenter's result streams, and onDestroyView undoes both, so each view
 * created again from the back stack gets fresh subscriptions. Submitting goes through
 * BindPhonePresenter.submitBinding: a bound user finishes the activity, while a returned bind code
 * replaces this fragment with ChangePasswordFragment.
 */
package com.evbetor.iapp.ui.accountcenter.bindphone

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ipaynow.plugin.conf.PluginConfig
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.evbetor.iapp.R
import com.evbetor.iapp.data.Injection
import com.evbetor.iapp.data.pojo.BindCode
import com.evbetor.iapp.data.pojo.User
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.ui.accountcenter.changepassword.ChangePasswordFragment
import com.evbetor.iapp.util.FileSizeFormatter
import com.evbetor.iapp.util.SystemUtils
import com.evbetor.iapp.util.ToastUtils
import com.evbetor.iapp.view.LoadingDialog
import com.evbetor.iapp.widget.CountDownChronometer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotterknife.bindView
import java.util.concurrent.TimeUnit

class BindPhoneFragment : Fragment() {
    /**
     * Set from the bind_phone_check argument. When true, the entered code binds the phone
     * directly; otherwise it is exchanged for a bind code.
     */
    private var bindPhoneCheck = false

    /**
     * When true, setupViews sends a code and starts the countdown without a tap. It is set from
     * the arguments in onAttach and cleared after its first use.
     */
    private var chronometerCheck = false

    /**
     * Holds the view's subscriptions. onDestroyView clears it rather than disposing it, so the
     * same instance accepts new subscriptions when the view is created again.
     */
    private val mDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Shown while a submission is in flight and dismissed on success or by showMessage. setupViews
     * makes it non-cancellable.
     */
    private val mDialog by lazy {
        LoadingDialog(requireContext())
    }

    /**
     * Built on first use with the data source for PluginConfig.context. It lives as long as the
     * fragment, not the view, so its BehaviorSubjects survive a trip through the back stack.
     */
    private val mPresenter by lazy {
        BindPhonePresenter(Injection.provideDataSource(PluginConfig.context))
    }

    private var phoneNumber: String = ""

    /**
     * One of bind_phone, change_password or reset_password. It is passed to the presenter when
     * requesting a bind code and on to ChangePasswordFragment.
     */
    private var codeType: String = ""

    /**
     * The activity title from before this view replaced it; onDestroyView restores it.
     */
    private var originalTitle: String = ""

    companion object Factory {
        /** The name the callers reach the factory by, and their names for its three kinds. */
        val factory get() = this

        fun get(phoneNumber: String, bindPhoneCheck: Boolean) = newBindPhoneInstance(phoneNumber, bindPhoneCheck)

        fun newInstanceForNumber(phoneNumber: String) = newChangePasswordInstance(phoneNumber)

        fun newInstanceAfterCheck(phoneNumber: String) = newResetPasswordInstance(phoneNumber)

        /**
         * Change-password mode: no code is sent automatically, and because bind_phone_check is
         * false, submitting requests a bind code.
         */
        fun newChangePasswordInstance(phoneNumber: String): Fragment {
            val fragment = BindPhoneFragment()
            val arguments = Bundle()
            arguments.putString("number", phoneNumber)
            arguments.putBoolean("bind_phone_check", false)
            arguments.putBoolean("chronometer_check", false)
            arguments.putString("code_type", "change_password")
            fragment.arguments = arguments
            return fragment
        }

        /**
         * bindPhoneCheck is passed on as the presenter's direct flag: true submits the code
         * straight to bindPhone, false requests a bind code and then opens
         * ChangePasswordFragment.
         */
        fun newBindPhoneInstance(phoneNumber: String, bindPhoneCheck: Boolean): Fragment {
            val fragment = BindPhoneFragment()
            val arguments = Bundle()
            arguments.putString("number", phoneNumber)
            arguments.putBoolean("bind_phone_check", bindPhoneCheck)
            arguments.putBoolean("chronometer_check", true)
            arguments.putString("code_type", "bind_phone")
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Reset-password mode: a code is sent as soon as the view appears, and submitting requests
         * a bind code that leads on to ChangePasswordFragment.
         */
        fun newResetPasswordInstance(phoneNumber: String): Fragment {
            val fragment = BindPhoneFragment()
            val arguments = Bundle()
            arguments.putString("number", phoneNumber)
            arguments.putBoolean("bind_phone_check", false)
            arguments.putBoolean("chronometer_check", true)
            arguments.putString("code_type", "reset_password")
            fragment.arguments = arguments
            return fragment
        }
    }

    private val mViewPhoneNumber: TextView by bindView(R.id.phone_number)

    private val mCode: EditText by bindView(R.id.bind_phone_code)

    private val mViewChronometer: CountDownChronometer by bindView(R.id.bind_code_chronometer)

    private val mButton: Button by bindView(R.id.bind_phone_code_submit)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bind_phone_code_fragment, container, false)
    }

    /**
     * Reads the arguments every time the fragment attaches. Missing keys fall back to an empty
     * number, false flags and the bind_phone type. With no arguments at all, the field defaults
     * stay.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val args = arguments
        if (args != null) {
            phoneNumber = args.getString("number", "")
            bindPhoneCheck = args.getBoolean("bind_phone_check", false)
            chronometerCheck = args.getBoolean("chronometer_check", false)
            codeType = args.getString("code_type", "bind_phone")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is read before it is overwritten, so onDestroyView can put it back.
        originalTitle = requireActivity().title.toString()
        requireActivity().title = "获取验证码"
        // Views are set up before the presenter streams are subscribed. The automatic code request
        // made in setupViews is delivered later through observeOn on the main thread, so its
        // message still reaches the message subscription made next.
        setupViews()
        bindViewModel()
    }

    /**
     * Handles the bind-code result. On success it swaps in ChangePasswordFragment with the
     * returned authCode and this fragment's codeType. Errors are shown as a toast, and loading
     * states are ignored.
     */
    private fun setupBindCode(resource: Resource<BindCode>) {
        when (resource.state) {
            ResourceState.SUCCESS -> {
                mDialog.dismiss()
                // A successful resource without data only closes the dialog.
                resource.data?.let {
                    val transaction = requireFragmentManager().beginTransaction()
                    transaction.remove(this)
                    transaction.replace(R.id.container,
                        ChangePasswordFragment.newInstance(it.authCode, codeType),
                        ChangePasswordFragment::class.java.simpleName)
                    // Adding to the back stack lets back return here. The view is then created
                    // again with chronometerCheck already false, so no new code is sent.
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
            }
            ResourceState.ERROR ->
                showMessage(resource.message)
            else -> {}
        }
    }

    /**
     * Handles the direct-bind result: success closes the whole activity, and errors show their
     * message.
     */
    private fun setupBind(resource: Resource<User>) {
        when (resource.state) {
            ResourceState.SUCCESS -> {
                mDialog.dismiss()
                requireActivity().finish()
            }
            ResourceState.ERROR -> {
                showMessage(resource.message)
            }
            else -> {}
        }
    }

    private fun setupViews() {
        mCode.requestFocus()
        mViewPhoneNumber.text = FileSizeFormatter.formatPhone(phoneNumber)
        // The countdown target is two minutes from now: 2 * 60 * 1000 = 120000 ms added to the
        // current time.
        mViewChronometer.time = System.currentTimeMillis() + 2 * 60 * 1000
        if (chronometerCheck) {
            mViewChronometer.isEnabled = false
            mPresenter.sendVerificationCode(phoneNumber)
            // Only on the first view: a view made again from the back stack waits for a tap.
            chronometerCheck = false
            mViewChronometer.setTextColor(Color.parseColor("#9B9B9B"))
            mViewChronometer.start()
        } else {
            mViewChronometer.isEnabled = true
            mViewChronometer.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
            mViewChronometer.text = "获取验证码"
        }
        // The dialog can only be closed from code, so every result path must dismiss it.
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setMessage("正在绑定")
        mViewChronometer.setOnChronometerTickListener(object : CountDownChronometer.OnChronometerTickListener {
            override fun onTick(chronometer: CountDownChronometer) {
                // Once the chronometer reports a time of 0, it turns back into an enabled get-code
                // button, the same as onStop below.
                if (chronometer.time == 0L) {
                    chronometer.isEnabled = true
                    chronometer.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                    chronometer.text = "获取验证码"
                }

            }

            override fun onStop(chronometer: CountDownChronometer) {
                chronometer.isEnabled = true
                chronometer.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                chronometer.text = "获取验证码"
            }
        })
        // An empty code is rejected locally: the keyboard is hidden and a Snackbar appears.
        // Otherwise the dialog stays up until setupBindCode, setupBind or showMessage dismisses
        // it.
        RxView.clicks(mButton).subscribe {
            val code = mCode.text.toString()
            if (TextUtils.isEmpty(code)) {
                SystemUtils.toggleSoftInput(mButton, false)
                Snackbar.make(mButton, "请填写手机验证码", Snackbar.LENGTH_SHORT).show()
                return@subscribe
            }
            mDialog.show()
            mPresenter.submitBinding(phoneNumber, code, codeType, bindPhoneCheck)
        }
            .addTo(mDisposable)
        // Skip the initial emission and enable the submit button only while a code is entered
        RxTextView.textChangeEvents(mCode)
            .skip(1)
            .debounce(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                // Applied after typing pauses for 300 ms: a blank or whitespace-only code disables
                // submit, and any other text enables it.
                if (it.text().isNullOrBlank()) {
                    mButton.isEnabled = false
                } else {
                    if (!mButton.isEnabled) {
                        mButton.isEnabled = true
                    }
                }
            }
            .addTo(mDisposable)
        // Tapping the chronometer requests another code and restarts the same 120000 ms countdown.
        // The chronometer stays disabled until the tick or stop callback enables it, so it cannot
        // be tapped again during the countdown.
        RxView.clicks(mViewChronometer)
            .subscribe {
                mPresenter.sendVerificationCode(phoneNumber)
                mViewChronometer.isEnabled = false
                mViewChronometer.time = System.currentTimeMillis() + 2 * 60 * 1000
                mViewChronometer.setTextColor(Color.parseColor("#9B9B9B"))
                mViewChronometer.start()
            }
            .addTo(mDisposable)
    }

    /**
     * Subscribes to three presenter streams, delivered on the main thread. Each subscription goes
     * into mDisposable so onDestroyView ends it.
     */
    private fun bindViewModel() {
        // The presenter replays only the latest bind to new subscribers; bind codes and messages
        // reach the view that is shown when they arrive.
        var disposable = mPresenter.observeBindCode()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                setupBindCode(it)
            }
        mDisposable.add(disposable)
        disposable = mPresenter.observeBind()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                setupBind(it)
            }
        mDisposable.add(disposable)
        disposable = mPresenter.observeMessages()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                showMessage(it)
            }
        mDisposable.add(disposable)
    }

    /**
     * Restores the title, closes the dialog, drops the presenter's in-flight requests and ends
     * this view's subscriptions. The presenter itself, with its subjects and any last bind result,
     * stays.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireActivity().title = originalTitle
        mDialog.dismiss()
        mPresenter.clearDisposables()
        mDisposable.clear()
    }

    /**
     * Shared path for errors and info text. It always closes the loading dialog first, so a failed
     * submit leaves the screen usable.
     */
    fun showMessage(message: String) {
        mDialog.dismiss()
        ToastUtils.showToast(requireContext(), message)
    }
}
