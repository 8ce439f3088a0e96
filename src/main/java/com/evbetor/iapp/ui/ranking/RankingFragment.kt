/*
 * Shows one ranking's books in a list whose adapter, presenter and view live as long as the
 * fragment, not just its view. onCreate builds the presenter for the type in the arguments. The
 * first onCreateView wires paging and clicks, subscribes to the presenter and calls reload; later
 * calls return the same view. Each SUCCESS result appends its books, and any other result shows
 * the message and marks the load failed.
 */
package com.evbetor.iapp.ui.ranking

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evbetor.iapp.R
import com.evbetor.iapp.data.RepositoryProvider
import com.evbetor.iapp.domain.ResourceState
import com.evbetor.iapp.ui.bookdetail.BookDetailActivity
import com.evbetor.iapp.ui.search.SearchResultAdapter
import com.evbetor.iapp.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * One ranking's books, a page at a time as the list reaches its end; a tap opens the book's detail.
 */
class RankingFragment : Fragment() {

    private lateinit var presenter: BookRankingPresenter
    private val disposables = CompositeDisposable()
    private val adapter = SearchResultAdapter()
    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type comes from newInstance's arguments. Without a type it is "", and without
        // arguments at all the !! throws.
        presenter = BookRankingPresenter(RepositoryProvider.getInstance(requireContext()),
                arguments!!.getString(ARG_TYPE, ""))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Built once: the list keeps its pages while the pager detaches and attaches this page.
        rootView?.let { return it }
        val list = inflater.inflate(R.layout.ranking_frag, container, false) as RecyclerView
        list.layoutManager = LinearLayoutManager(context)
        adapter.bindToRecyclerView(list)
        // The next page starts at the number of books shown: with 20 rows loaded, this calls
        // loadPage(20).
        adapter.setOnLoadMoreListener({ presenter.loadPage(adapter.data.size) }, list)
        list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The listener's adapter parameter hides the field, so the fragment's adapter is
                // named explicitly to find the tapped book.
                BookDetailActivity.start(view.context, this@RankingFragment.adapter.data[position].id)
            }
        })
        disposables.add(presenter.observeRankingList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.state == ResourceState.SUCCESS) {
                        // A null list counts as empty, which ends load more. A page with books
                        // reopens load more for the next page.
                        val books = it.data.orEmpty()
                        adapter.addData(books)
                        if (books.isEmpty()) adapter.loadMoreEnd() else adapter.loadMoreComplete()
                    } else {
                        ToastUtils.showToast(context, it.message)
                        adapter.loadMoreFail()
                    }
                })
        // Runs only on the first build, once the subscription above is in place.
        presenter.reload()
        rootView = list
        return list
    }

    /**
     * Released in onDestroy rather than with the view, because the view and its subscription are
     * kept until the fragment itself goes.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
        disposables.clear()
    }

    companion object {
        private const val ARG_TYPE = "type"

        fun newInstance(type: String): RankingFragment {
            return RankingFragment().apply { arguments = Bundle().apply { putString(ARG_TYPE, type) } }
        }
    }
}
