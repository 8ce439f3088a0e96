/*
 * Connects the sign-in form to LoginPresenter. Button taps call presenter methods, and the
 * presenter's four streams return on the main thread as toasts, the send-code button's lock, or
 * the login broadcast followed by finish. WeChat answers arrive as a local "WECHAT_LOGIN"
 * broadcast, and QQ answers arrive as a QQWebLoginEvent on the app's event bus; both pass their
 * code to the presenter. The receiver, bus registration and subscriptions are created in onCreate
 * and released in onDestroy.
 */
package com.evbetor.iapp.ui.authorization

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.evbetor.iapp.R
import com.evbetor.iapp.common.config.AppConfig
import com.evbetor.iapp.common.event.EventBus
import com.evbetor.iapp.data.Injection
import com.evbetor.iapp.ui.accountcenter.changepassword.ChangePasswordActivity
import com.evbetor.iapp.util.ToastUtils
import com.evbetor.iapp.util.UserLoginSender
import com.evbetor.thirdparty.Wechat
import com.evbetor.thirdparty.qq.QQWebLoginEvent
import com.evbetor.thirdparty.qq.WebLoginFragment
import com.squareup.otto.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotterknife.bindView

/**
 * Sign-in with phone and password, or sign-up with an SMS code; WeChat and QQ through their
 * screens. A successful sign-in sends the user-login broadcast and closes the screen.
 */
class LoginActivity : AppCompatActivity() {

  private val toolbar: Toolbar by bindView(R.id.toolbar)
  private val form: View by bindView(R.id.login_form)
  private val phoneView: EditText by bindView(R.id.login_phone)
  private val codeGroup: View by bindView(R.id.login_code_group)
  private val codeView: EditText by bindView(R.id.login_code)
  private val sendCodeView: Button by bindView(R.id.login_send_code)
  private val passwordView: EditText by bindView(R.id.login_password)
  private val submitView: Button by bindView(R.id.login_submit)
  private val switchView: TextView by bindView(R.id.login_switch)

  private val presenter by lazy {
    LoginPresenter(Injection.provideDataSource(this), AppConfig.getInstallId(this))
  }
  private val disposables = CompositeDisposable()
  /**
   * false means sign-in mode and true means sign-up; showMode redraws the title, code fields and
   * buttons from this flag.
   */
  private var signUp = false

  /** The WeChat screen's answer: "result" true with a "code", or false when not signed in. */
  private val wechatReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      // A missing "result" extra counts as false, and is reported as not signed in.
      if (intent.getBooleanExtra("result", false)) {
        presenter.signInWechat(intent.getStringExtra("code"))
      } else {
        ToastUtils.showToast(context, getString(R.string.login_not_completed))
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_login)
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    // The form starts in sign-in mode.
    showMode()

    switchView.setOnClickListener {
      signUp = !signUp
      showMode()
    }
    findViewById<View>(R.id.login_forget).setOnClickListener { ChangePasswordActivity.start(this) }
    // The phone is passed as typed; LoginPresenter checks it and emits a message instead of
    // sending when it is invalid.
    sendCodeView.setOnClickListener { presenter.sendCode(phoneView.text.toString()) }
    submitView.setOnClickListener {
      val phone = phoneView.text.toString()
      val password = passwordView.text.toString()
      // The code field is read only in sign-up mode. In sign-in mode it stays hidden and is
      // ignored.
      if (signUp) presenter.signUp(phone, codeView.text.toString(), password) else presenter.signIn(phone, password)
    }
    findViewById<View>(R.id.login_wechat).setOnClickListener { startActivity(Wechat.newInstance(this)) }
    findViewById<View>(R.id.login_qq).setOnClickListener {
      // The QQ screen goes on the back stack, so Back removes it and returns to the form.
      supportFragmentManager.beginTransaction()
          .add(R.id.login_container, WebLoginFragment.newInstance(""))
          .addToBackStack(null)
          .commit()
    }
    // The form hides while the QQ screen is shown over it.
    supportFragmentManager.addOnBackStackChangedListener {
      // Any back stack entry means the QQ screen is showing. When the stack empties again, the
      // form reappears.
      form.visibility = if (supportFragmentManager.backStackEntryCount > 0) View.GONE else View.VISIBLE
    }

    // The receiver must stay registered while the WeChat screen is in front, so it is released
    // only in onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(wechatReceiver, IntentFilter("WECHAT_LOGIN"))
    // Registration is what lets onQQWebLogin receive events; it is paired with unregister in
    // onDestroy.
    EventBus.getDefault().register(this)
    subscribePresenter()
  }

  private fun subscribePresenter() {
    // Every user emitted means a successful sign-in: a toast, the login broadcast, then the screen
    // closes.
    disposables.add(presenter.observeUser()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          ToastUtils.showToast(this, getString(R.string.login_success))
          UserLoginSender.sendLoginBroadcast(this)
          finish()
        })
    disposables.add(presenter.observeMessage()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { ToastUtils.showToast(this, getString(it)) })
    disposables.add(presenter.observeError()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { ToastUtils.showToast(this, it) })
    disposables.add(presenter.observeCodeSent()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          ToastUtils.showToast(this, getString(R.string.login_code_sent))
          // One code a minute.
          sendCodeView.isEnabled = false
          // The button unlocks 60,000 ms, or one minute, after a successful send. A failed send
          // never locks it.
          sendCodeView.postDelayed({ sendCodeView.isEnabled = true }, 60_000)
        })
  }

  private fun showMode() {
    supportActionBar?.setTitle(if (signUp) R.string.sign_up_title else R.string.login_title)
    codeGroup.visibility = if (signUp) View.VISIBLE else View.GONE
    submitView.setText(if (signUp) R.string.sign_up_title else R.string.login_title)
    switchView.setText(if (signUp) R.string.login_to_sign_in else R.string.login_to_sign_up)
  }

  @Subscribe
  fun onQQWebLogin(event: QQWebLoginEvent) {
    // Only SUCCESS acts. Popping the QQ screen first shows the form again through the back-stack
    // listener, and then its code is used to sign in.
    if (event == QQWebLoginEvent.SUCCESS) {
      supportFragmentManager.popBackStack()
      presenter.signInQQ(event.code)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
    LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatReceiver)
    disposables.clear()
    // Clears the presenter's own requests, which are separate from the subscriptions disposed just
    // above.
    presenter.dispose()
  }

  companion object {
    @JvmStatic
    fun start(context: Context?) {
      // With a null context, nothing starts.
      context?.startActivity(Intent(context, LoginActivity::class.java))
    }
  }
}
