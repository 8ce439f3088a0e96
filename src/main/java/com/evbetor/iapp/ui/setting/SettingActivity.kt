/*
 * Wires each settings row's click to an action and shows the version name, both cache sizes and
 * the result of an update check. The sizes and the update result arrive as SettingPresenter
 * streams, subscribed in onCreate before the two size loads start. Clearing the book cache
 * measures it again, so the new size flows through the same stream. Sign-out resets the task to a
 * fresh main screen. Every subscription shares one CompositeDisposable, which is cleared in
 * onDestroy.
 */
package com.evbetor.iapp.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evbetor.iapp.R
import com.evbetor.iapp.common.config.FlipAnimation
import com.evbetor.iapp.data.Injection
import com.evbetor.iapp.data.pojo.Update
import com.evbetor.iapp.domain.Resource
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.ui.MainActivity
import com.evbetor.iapp.util.SystemUtils
import com.evbetor.iapp.util.ToastUtils
import com.evbetor.iapp.view.FlipAnimationDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotterknife.bindView

/**
 * Update check, page-turn animation, the image and book cache sizes (the book cache, Paper's
 * books in the files folder, is cleared by a tap) and sign-out.
 */
class SettingActivity : AppCompatActivity() {

  private val toolbar: Toolbar by bindView(R.id.toolbar)
  private val versionView: TextView by bindView(R.id.setting_version)
  private val imageCacheView: TextView by bindView(R.id.setting_image_cache_size)
  private val bookCacheView: TextView by bindView(R.id.setting_book_cache_size)
  private val repository by lazy { Injection.provideDataSource(this) }
  /**
   * The presenter shares the same lazily built repository as the rest of the screen.
   */
  private val presenter by lazy { SettingPresenter(repository) }
  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_setting)
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(R.string.action_settings)
    versionView.text = SystemUtils.getVersionName(this)

    findViewById<View>(R.id.setting_update).setOnClickListener { presenter.checkUpdate() }
    findViewById<View>(R.id.setting_flip_animation).setOnClickListener { chooseFlipAnimation() }
    findViewById<View>(R.id.setting_book_cache).setOnClickListener { clearBookCache() }
    val logout = findViewById<View>(R.id.setting_logout)
    // Visibility is decided once, in onCreate, so the row appears only for a signed-in user.
    logout.visibility = if (repository.isSignedIn()) View.VISIBLE else View.GONE
    logout.setOnClickListener {
      repository.signOut()
      ToastUtils.showToast(this, getString(R.string.setting_logged_out))
      // A new main screen, as after a password change: its account tab starts signed out.
      startActivity(Intent(this, MainActivity::class.java)
          .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
      finish()
    }

    disposables.add(presenter.observeImageCache()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { imageCacheView.text = it })
    disposables.add(presenter.observeBookCache()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { bookCacheView.text = it })
    disposables.add(presenter.observeUpdate()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(::showUpdate))
    // Glide's photo cache directory is the folder whose size the image cache row reports.
    presenter.loadImageCacheSize(Glide.getPhotoCacheDir(this))
    // The book cache row reports the size of the app's private files folder.
    presenter.loadBookCacheSize(filesDir)
  }

  private fun showUpdate(resource: Resource<Update>) {
    val update = resource.data
    // An ERROR state and a missing payload both end in a toast of the resource's message.
    if (resource.state == ResourceState.ERROR || update == null) {
      ToastUtils.showToast(this, resource.message)
    } else if (update.versionCode <= SystemUtils.getVersionCode(this)) {
      ToastUtils.showToast(this, getString(R.string.setting_update_none))
    } else {
      MainActivity.showUpdate(this, update)
    }
  }

  private fun chooseFlipAnimation() {
    val dialog = FlipAnimationDialog(this, repository.flipAnimation)
    // The dialog's index is used directly as an ordinal into FlipAnimation.values(), so its
    // options must list the animations in enum order.
    dialog.setClickListener { _, which -> repository.setFlipAnimation(FlipAnimation.values()[which]) }
    dialog.show()
  }

  private fun clearBookCache() {
    disposables.add(presenter.deleteBookCache(filesDir)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          ToastUtils.showToast(this, getString(R.string.setting_book_cache_cleared))
          // The folder is measured again after deletion, and the new size reaches bookCacheView
          // through observeBookCache.
          presenter.loadBookCacheSize(filesDir)
        }, Throwable::printStackTrace))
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
    // Clearing disposes the cache, update and deletion subscriptions, so none of them writes to
    // views of a destroyed activity.
    disposables.clear()
  }

  companion object {
    fun start(context: Context) {
      context.startActivity(Intent(context, SettingActivity::class.java))
    }
  }
}
