/*
 * Builds a pager of ranking pages with a tab strip tied to it, then fills the pager from
 * RankingTypePresenter. The activity subscribes to the ranking types before calling reload. Each
 * list of types replaces the pager's pages and selects the requested one. onDestroy releases the
 * presenter's work and the subscription.
 */
package com.evbetor.iapp.ui.ranking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import com.evbetor.iapp.R
import com.evbetor.iapp.data.RepositoryProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The rankings: a tab and a RankingFragment page for each ranking type RankingTypePresenter loads.
 */
class RankingActivity : AppCompatActivity() {

    /**
     * Lazy, so it is built on first use in onCreate, once the activity can serve as the context.
     */
    private val presenter by lazy { RankingTypePresenter(RepositoryProvider.getInstance(this)) }
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val pager = findViewById<ViewPager>(R.id.ranking_pager)
        val adapter = RankingPagerAdapter(supportFragmentManager)
        pager.adapter = adapter
        findViewById<TabLayout>(R.id.ranking_tab).setupWithViewPager(pager)
        // indexOfFirst answers -1 when no type matches, and max turns that into the first tab.
        // With types A, B and C, a request for B selects 1, and an unknown type selects 0.
        disposables.add(presenter.observeRankingTypes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { types ->
                    adapter.setRankingTypes(types)
                    // Opens on the ranking the caller names, if there is one of that type.
                    pager.currentItem = Math.max(0, types.indexOfFirst { it.type == intent.getStringExtra(EXTRA_TYPE) })
                })
        presenter.reload()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
        disposables.clear()
    }

    companion object {
        private const val EXTRA_TYPE = "type"

        fun start(context: Context, type: String?) {
            context.startActivity(Intent(context, RankingActivity::class.java).putExtra(EXTRA_TYPE, type))
        }
    }
}
