/*
 * Starts SplashPresenter, shows its advertising once one with a cover arrives, and posts openMain
 * on a Handler to leave after DURATION. Every exit goes through leave. It first cancels the
 * pending openMain, so a skip or an advertising tap is not followed by a second main screen, and
 * then picks the destination and finishes. onDestroy cancels the timer, clears the subscription
 * and disposes the presenter.
 */
package com.evbetor.iapp.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import com.evbetor.iapp.R
import com.evbetor.iapp.data.RepositoryProvider
import com.evbetor.iapp.data.pojo.Advertising
import com.evbetor.iapp.ui.MainActivity
import com.evbetor.iapp.ui.bookdetail.BookDetailActivity
import com.evbetor.iapp.ui.common.ActWebActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import vcokey.io.component.graphic.ImageLoader

/**
 * The launcher: shows the advertising SplashPresenter observes for a moment, then the main
 * screen. Tapping the advertising opens the book or the link it names.
 */
class SplashActivity : AppCompatActivity() {

    private val presenter by lazy { SplashPresenter(RepositoryProvider.getInstance(this)) }
    private val disposables = CompositeDisposable()
    /**
     * The Handler is created with the activity on the main thread, so openMain runs there.
     */
    private val handler = Handler()
    private val openMain = Runnable { leave(null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<View>(R.id.splash_skip).setOnClickListener { leave(null) }

        presenter.start()
        disposables.add(presenter.observeAdvertising()
                .filter { !it.cover.isNullOrEmpty() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { show(it) })
        // With DURATION at 2000 ms, the main screen opens two seconds after onCreate unless skip
        // or a tap calls leave first.
        handler.postDelayed(openMain, DURATION)
    }

    private fun show(advertising: Advertising) {
        val image = findViewById<ImageView>(R.id.splash_image)
        image.visibility = View.VISIBLE
        ImageLoader.with(this).load(advertising.cover).into(image)
        image.setOnClickListener { leave(advertising) }
    }

    private fun leave(advertising: Advertising?) {
        handler.removeCallbacks(openMain)
        when {
            // A positive bookId wins even when a url is also set, and it opens the book through
            // startWithMain instead of a plain MainActivity start.
            advertising != null && advertising.bookId > 0 ->
                BookDetailActivity.startWithMain(this, advertising.bookId)
            advertising != null && !advertising.url.isNullOrEmpty() -> {
                // MainActivity is started first, so it lies beneath the web page and the user
                // returns to it from there.
                startActivity(Intent(this, MainActivity::class.java))
                ActWebActivity.start(this, advertising.url)
            }
            else -> startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun onDestroy() {
        // The callback is also removed here for a back press, where leave never ran.
        handler.removeCallbacks(openMain)
        disposables.clear()
        presenter.dispose()
        super.onDestroy()
    }

    companion object {
        private const val DURATION = 2000L
    }
}
