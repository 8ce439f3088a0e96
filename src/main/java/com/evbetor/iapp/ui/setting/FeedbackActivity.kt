/*
 * Binds the toolbar, input and submit button by id, and submit is the screen's one path to the
 * network. Submit trims the text, refuses empty input with a toast, disables the button and posts
 * through the repository. ApiObserver handles the reply on the main thread. On success the screen
 * toasts and closes. On failure it re-enables the button and shows the message it received. The
 * request's disposable is cleared in onDestroy.
 */
package com.evbetor.iapp.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import com.evbetor.iapp.R
import com.evbetor.iapp.data.Injection
import com.evbetor.iapp.exception.ApiObserver
import com.evbetor.iapp.util.ToastUtils
import com.google.gson.JsonElement
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotterknife.bindView

/**
 * Sends the feedback text as the server's "feedback" action (postAction posts an action and its
 * params); an empty text is refused before any request.
 */
class FeedbackActivity : AppCompatActivity() {

  private val toolbar: Toolbar by bindView(R.id.toolbar)
  private val inputView: EditText by bindView(R.id.feedback_input)
  private val submitView: Button by bindView(R.id.feedback_submit)
  /**
   * The data source is lazy, so it is built on the first submit, once the activity is a usable
   * Context.
   */
  private val repository by lazy { Injection.provideDataSource(this) }
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_feedback)
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(R.string.account_center_feedback)
    submitView.setOnClickListener { submit() }
  }

  private fun submit() {
    // Trimming makes input of only spaces count as empty.
    val text = inputView.text.toString().trim()
    if (text.isEmpty()) {
      ToastUtils.showToast(this, getString(R.string.feedback_empty))
      return
    }
    // Disabling the button stops a second tap from sending a duplicate while this request is
    // pending. Only onError enables it again, since success closes the screen.
    submitView.isEnabled = false
    disposables.add(repository.postAction("feedback", text)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(object : ApiObserver<JsonElement>() {
          override fun onSuccess(t: JsonElement) {
            ToastUtils.showToast(this@FeedbackActivity, getString(R.string.feedback_sent))
            finish()
          }

          override fun onError(code: Int, message: String) {
            submitView.isEnabled = true
            ToastUtils.showToast(this@FeedbackActivity, message)
          }
        }))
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
    // Clearing disposes a request still in flight, so its callbacks never toast or finish a
    // destroyed activity.
    disposables.clear()
  }

  companion object {
    fun start(context: Context) {
      context.startActivity(Intent(context, FeedbackActivity::class.java))
    }
  }
}
