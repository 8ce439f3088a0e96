/*
 * Shows the reading history as a list. On attach it builds and starts a ReadLogPresenter; each
 * created view then subscribes to the presenter's read-log stream on the main thread and feeds the
 * rows to the adapter. The inflated root view is kept across view recreation and detached from its
 * old parent when the view is destroyed. Tapping a row opens the reader for that row's book id,
 * and page start and end are reported to analytics on resume and pause.
 */
package com.evbetor.iapp.ui.bookshelf.readlog

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evbetor.iapp.R
import com.evbetor.iapp.data.Injection
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.ui.reader.ReaderActivity
import com.evbetor.iapp.util.Checks
import com.evbetor.iapp.widget.EmptyView
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class ReadLogFragment : Fragment() {
    companion object {
        fun newInstance(): Fragment = ReadLogFragment()
    }

    /**
     * Cached so the layout is inflated only once; later onCreateView calls return this same view.
     */
    private var rootView: View? = null

    lateinit var recyclerView: RecyclerView

    lateinit var presenter: ReadLogPresenter

    lateinit var adapter: ReadLogAdapter
    private var emptyView: EmptyView? = null
    private val STATUS_ERROR = 1
    private val STATUS_EMPTY = 2
    private val STATUS_LOADING = 3

    /**
     * Holds the read-log subscription; cleared in onDestroyView so it does not outlive the view.
     */
    private val disposables = CompositeDisposable()

    private fun subscribeReadLog() {
        disposables.add(presenter.observeReadLog()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { showBooks(it) }))
    }

    private fun initViews(view: View) {
        emptyView = EmptyView(requireContext())
        // The retry button does something only when the activity implements
        // BottomNavigationBar.OnTabSelectedListener. It then calls onTabSelected(1) on it.
        emptyView?.setRetryListener(View.OnClickListener { if (activity is BottomNavigationBar.OnTabSelectedListener) (activity as BottomNavigationBar.OnTabSelectedListener).onTabSelected(1) })
        recyclerView = view.findViewById(R.id.readlog_list)
        adapter = ReadLogAdapter()

        // The adapter shows emptyView only while it has no data; setHeaderAndEmpty(true) lets it
        // appear alongside a header.
        adapter.setEmptyView(emptyView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.openLoadAnimation()
        adapter.setHeaderAndEmpty(true)
        recyclerView.addItemDecoration(ItemSpacingDecoration())
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The item id at this position is the book id from ReadLogAdapter, turned back
                // into an Int for the reader.
                ReaderActivity.open(requireContext(), adapter.getItemId(position).toInt(), -1, true)
            }
        })
    }

    private fun showState(state: Int) {
        Checks.requireNonNull(state, "status 不能为空")
        emptyView?.run {
            when (state) {
                STATUS_LOADING -> this.showStatus(EmptyView.Status.LOADING, 0, this@ReadLogFragment.getString(R.string.state_loading_hint), "前往书城")
                STATUS_ERROR -> this.showStatus(EmptyView.Status.ERROR,
                        R.drawable.bg_state_error,
                        this@ReadLogFragment.getString(R.string.state_error_hint),
                        "前往书城")
                STATUS_EMPTY -> this.showStatus(EmptyView.Status.EMPTY_RETRY,
                        R.drawable.bg_readlog_empty,
                        "不想读点什么？那么多好书",
                        "前往书城")
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The presenter starts before any view exists, so its BehaviorSubject may already hold the
        // history when the view subscribes.
        presenter = ReadLogPresenter(Injection.provideDataSource(requireContext()))
        presenter.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            val view: View = inflater.inflate(R.layout.readlog_frag, container, false)
            // Drops any subscription left from an earlier view before the first view is built.
            disposables.clear()
            initViews(view)
            rootView = view
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs each time a view is created. onDestroyView clears disposables, so the read log is
        // subscribed again on the next creation.
        subscribeReadLog()
    }

    fun showBooks(books: List<Book>) {
        // The first load appends to the empty adapter; later loads replace the whole list and
        // redraw it.
        if (adapter.getData().isEmpty()) {
            adapter.addData(books)
        } else {
            adapter.setNewData(books)
            adapter.notifyDataSetChanged()
        }
        // The empty status is set after every load; it is visible only when the list holds no
        // books.
        showState(STATUS_EMPTY)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopped in onDestroy rather than onDestroyView, so history keeps loading while the view
        // is torn down and rebuilt.
        presenter.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The kept rootView may still sit in the previous container; it must be removed, or adding
        // it to a new parent throws IllegalStateException.
        rootView?.parent?.apply {
            (this as ViewGroup).removeView(rootView)
        }
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("bookshelf")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("bookshelf")
    }
}
