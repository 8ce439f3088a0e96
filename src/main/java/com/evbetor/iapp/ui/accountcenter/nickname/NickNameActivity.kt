/*
 * Shows the user's current nickname and saves an edited one. When the screen is created, the first
 * user the repository emits fills the input. On Save, the trimmed text, if not empty, goes to
 * updateNick. Success shows a toast and closes the screen; failure toasts the message that
 * ApiObserver derives from the error. Both subscriptions share one CompositeDisposable, which is
 * cleared on destroy.
 */
package com.evbetor.iapp.ui.accountcenter.nickname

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
import com.evbetor.iapp.data.pojo.User
import com.evbetor.iapp.exception.ApiObserver
import com.evbetor.iapp.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotterknife.bindView

/**
 * Changes the nickname through the repository's edit-user call (updateNick), which stores the
 * answered user; an empty nickname is refused before any request.
 */
class NickNameActivity : AppCompatActivity() {

  private val toolbar: Toolbar by bindView(R.id.toolbar)
  private val nickView: EditText by bindView(R.id.nick_name_input)
  private val saveView: Button by bindView(R.id.nick_name_save)
  /**
   * Resolved on first use, which happens in onCreate once the activity can serve as a context.
   */
  private val repository by lazy { Injection.provideDataSource(this) }
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_nick_name)
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(R.string.nick_name_title)
    // take(1) fills the field only once, so any later user the stream emits does not overwrite
    // text being edited.
    disposables.add(repository.getUserInfo()
        .take(1)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ nickView.setText(it.nick) }, Throwable::printStackTrace))
    saveView.setOnClickListener { save() }
  }

  private fun save() {
    // Surrounding spaces are dropped. Input of "  " counts as empty, and " ab " is saved as "ab".
    val nick = nickView.text.toString().trim()
    if (nick.isEmpty()) {
      ToastUtils.showToast(this, getString(R.string.nick_name_empty))
      return
    }
    disposables.add(repository.updateNick(nick)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(object : ApiObserver<User>() {
          override fun onSuccess(t: User) {
            ToastUtils.showToast(this@NickNameActivity, getString(R.string.nick_name_saved))
            finish()
          }

          override fun onError(code: Int, message: String) {
            ToastUtils.showToast(this@NickNameActivity, message)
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
    // clear disposes any pending load or save, so their callbacks no longer toast or finish a
    // destroyed screen.
    disposables.clear()
  }

  companion object {
    fun start(context: Context) {
      context.startActivity(Intent(context, NickNameActivity::class.java))
    }
  }
}
