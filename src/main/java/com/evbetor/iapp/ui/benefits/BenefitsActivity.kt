/*
 * Shows today's benefits screen driven by a BenefitsPresenter. onCreate subscribes to the
 * presenter's four streams on the main thread, then starts the load. Benefits rebuild a row of
 * BenefitStatusView cards, and statistics rewrite the reading line. Received rewards and error
 * messages become toasts. Tapping a card whose status is "receive" asks the presenter to receive
 * it, which reloads both streams, and onDestroy drops the view's subscriptions and the presenter's
 * requests.
 */
package com.evbetor.iapp.ui.benefits

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import com.evbetor.iapp.R
import com.evbetor.iapp.data.RepositoryProvider
import com.evbetor.iapp.data.pojo.BenefitDetail
import com.evbetor.iapp.data.pojo.BenefitStatistics
import com.evbetor.iapp.data.pojo.Benefits
import com.evbetor.iapp.ui.benefits.view.BenefitStatusView
import com.evbetor.iapp.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The daily benefits: today's reading, what was received, and a card per benefit; a card whose
 * reading is done receives its reward when tapped.
 */
class BenefitsActivity : AppCompatActivity() {

  companion object {
    fun start(context: Context) {
      context.startActivity(Intent(context, BenefitsActivity::class.java))
    }
  }

  private val disposables = CompositeDisposable()
  private lateinit var presenter: BenefitsPresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_benefits)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    setTitle(R.string.account_center_benefits)

    presenter = BenefitsPresenter(RepositoryProvider.getInstance(this))
    // These subscriptions come before presenter.start(). Received rewards and messages go through
    // PublishSubjects, which do not replay, so anything emitted before subscribing would never
    // reach a toast.
    disposables.add(presenter.observeBenefits().observeOn(AndroidSchedulers.mainThread()).subscribe { showBenefits(it) })
    disposables.add(presenter.observeStatistics().observeOn(AndroidSchedulers.mainThread()).subscribe { showStatistics(it) })
    disposables.add(presenter.observeReceived().observeOn(AndroidSchedulers.mainThread()).subscribe {
      // The two arguments fill benefit_accomplish in order: the reward value, then its unit.
      ToastUtils.showToast(this, getString(R.string.benefit_accomplish).format(it.rewardValue, it.unit))
    })
    disposables.add(presenter.observeMessages().observeOn(AndroidSchedulers.mainThread()).subscribe {
      ToastUtils.showToast(this, it)
    })
    presenter.start()
  }

  private fun showBenefits(benefits: Benefits) {
    findViewById<TextView>(R.id.benefits_title).text = benefits.taskTitle
    findViewById<TextView>(R.id.benefits_summary).text =
      "今日已领 ${benefits.gained}/${benefits.total}，还可领 ${benefits.remainder}"
    val group = findViewById<LinearLayout>(R.id.benefits_group)
    // Each load emits a fresh Benefits, so the old cards are removed first; otherwise every reload
    // after a receive would append a second set.
    group.removeAllViews()
    // A null benefits list leaves the row empty.
    benefits.benefits?.forEachIndexed { index, detail ->
      val card = BenefitStatusView(this)
      card.bind(detail, index)
      card.setOnClickListener { onCardClick(detail) }
      // Width 0 with weight 1 shares the row equally, so four cards each get a quarter of it.
      group.addView(card, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    }
  }

  private fun showStatistics(statistics: BenefitStatistics) {
    // Divided by 60 for the minutes shown; the next-milestone time is divided the same way.
    val minutes = statistics.dailyAccumulatedDuration / 60
    // A nextMilestoneTime of 0 or below drops the second half of the sentence and shows only the
    // minutes read.
    findViewById<TextView>(R.id.benefits_reading).text = if (statistics.nextMilestoneTime > 0) {
      "今日已读 $minutes 分钟，再读 ${statistics.nextMilestoneTime / 60} 分钟可领下一个福利"
    } else {
      "今日已读 $minutes 分钟"
    }
  }

  private fun onCardClick(detail: BenefitDetail) {
    // Only "receive" sends a request; the other three states answer with a toast, and an unknown
    // code does nothing.
    when (detail.statusCode) {
      "receive" -> presenter.receive(detail.id)
      "cancel" -> ToastUtils.showToast(this, getString(R.string.benefit_cancel))
      "hang_in_the_air" -> ToastUtils.showToast(this, getString(R.string.benefit_proceed))
      "already_received" -> ToastUtils.showToast(this, getString(R.string.benefit_received))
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
    // Clearing these first stops callbacks into the finishing activity; presenter.dispose() then
    // cancels any report, load or receive still running.
    disposables.clear()
    presenter.dispose()
  }
}
