/*
 * Shows a paged list of records with pull-to-refresh, load-more, and empty or error states.
 * onCreate gets the presenter and adapter from the subclass and resets the presenter.
 * onViewCreated binds the adapter to the list and subscribes on the main thread to the presenter's
 * page, message and status streams. Each page is appended to the rows, each status ends the
 * spinners and switches the state view, and a refresh clears the rows and resets the presenter.
 */
package com.evbetor.iapp.ui.accountcenter.record

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout
import com.evbetor.iapp.R
import com.evbetor.iapp.common.config.PageState
import com.evbetor.iapp.data.pojo.Record
import com.evbetor.iapp.util.ToastUtils
import com.evbetor.iapp.widget.StateView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import android.support.v4.widget.SwipeRefreshLayout
import kotterknife.bindView

/**
 * 各种记录
 *
 */
abstract class BaseRecordFragment : Fragment() {

    /**
     * ui
     */
    val mViewList: RecyclerView by bindView(R.id.record_list)

    val mViewStatus: StateView by bindView(R.id.record_status)

    private val record_refresh: SwipeRefreshLayout by bindView(R.id.record_refresh)

    /**
     * Set in onCreate, which runs before onViewCreated and subscribeEvents use it.
     */
    lateinit var mPresenter: RecordPresenter<Record>

    /**
     * Created once per fragment rather than per view, so its rows survive a rebuilt view; this is
     * why subscribeEvents may skip the replayed page.
     */
    lateinit var mAdapter: BaseSectionQuickAdapter<Record, BaseViewHolder>
        private set

    // The names the subclasses use
    val adapter get() = mAdapter
    val presenter get() = mPresenter
    val recyclerView get() = mViewList

    private val subscriptions = CompositeDisposable()

    abstract fun createPresenter(): RecordPresenter<Record>

    abstract fun createAdapter(): BaseSectionQuickAdapter<Record, BaseViewHolder>


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.record_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewList.layoutManager = LinearLayoutManager(context)
        mViewList.adapter = mAdapter
        // The adapter must be bound to the list first, because the next call inspects the bound
        // list to check whether it is full.
        mAdapter.bindToRecyclerView(mViewList)
        mAdapter.disableLoadMoreIfNotFullPage()
        mAdapter.setEnableLoadMore(true)
        mViewStatus.setOnRetryListener { this.requestRefresh() }
        subscribeEvents()
        setupLoadMore()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter()
        mAdapter = createAdapter()
        // The presenter starts with no loaded months and no pending loads.
        mPresenter.reset()
    }

    private fun applyPageState(state: PageState) {
        // Every status stops both the pull-to-refresh spinner and the load-more footer, whatever
        // the state.
        record_refresh.isRefreshing = false
        mAdapter.loadMoreComplete()
        when (state) {
            PageState.COMPLETE -> mViewStatus.showContent()
            // EMPTY with no rows shows the empty page. With rows already shown it means there are
            // no further pages, so 20 shown rows stay and only load-more is turned off.
            PageState.EMPTY -> if (mAdapter.itemCount == 0) {
                mViewStatus.showEmpty(R.drawable.bg_record_empty, "暂时还木有订阅记录")
            } else {
                mAdapter.setEnableLoadMore(false)
            }
            PageState.ERROR -> mViewStatus.showError(R.drawable.bg_state_error, getString(R.string.state_error_hint))
            // LOADING is not handled on this stream and throws.
            PageState.LOADING -> throw NotImplementedError()
        }
    }

    /**
     * 绑定事件
     */
    private fun subscribeEvents() {
        // A view made again over rows already shown skips the replayed last page, which it holds.
        val dRecord =
            mPresenter.observeRecords().skip(if (mAdapter.data.isEmpty()) 0L else 1L)
                .observeOn(AndroidSchedulers.mainThread()).subscribe { items ->
                if (items != null) {
                    // Each emitted page is added after the existing rows and never replaces them.
                    mAdapter.addData(items)
                }
            }
        val dMsg = mPresenter.observeMessages().observeOn(AndroidSchedulers.mainThread()).subscribe { msg ->
            if (msg != null) {
                ToastUtils.showToast(context, msg)
            }
        }
        val dState = mPresenter.observeStatus().observeOn(AndroidSchedulers.mainThread()).subscribe { state ->
            if (state != null) {
                applyPageState(state)
            }
        }
        // The swipe gesture runs the same refresh as the state view's retry button.
        val dRefresh = RxSwipeRefreshLayout.refreshes(record_refresh)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { this.requestRefresh() }
        subscriptions.add(dRecord)
        subscriptions.add(dMsg)
        subscriptions.add(dState)
        subscriptions.add(dRefresh)
    }


    abstract fun setupLoadMore()

    private fun requestRefresh() {
        // The rows are cleared before the presenter is reset, so the next page starts an empty
        // list.
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        mViewStatus.showLoading(getString(R.string.state_loading_hint))
        mAdapter.setEnableLoadMore(true)
        mPresenter.reset()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose keeps the composite usable when a new view subscribes again.
        subscriptions.clear()
        // Pending loads stop with the view, but the presenter's subjects keep their last page and
        // status.
        mPresenter.dispose()
    }
}
