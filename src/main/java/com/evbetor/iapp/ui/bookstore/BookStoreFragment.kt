/*
 * Builds the store page as one RecyclerView laid out by vlayout. A DelegateAdapter holds a header
 * row and then, for each recommended section, a title row followed by that section's book adapter.
 * The header carries two inner lists of its own, a horizontally paging banner strip and a
 * four-column navigation grid, each filled by its own repository stream. The recommends stream
 * replaces the whole chain of adapters while keeping the header first, and an error on any stream
 * shows a toast.
 */
package com.evbetor.iapp.ui.bookstore

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evbetor.iapp.R
import com.evbetor.iapp.data.RepositoryProvider
import com.evbetor.iapp.data.pojo.Banner
import com.evbetor.iapp.data.pojo.Navigation
import com.evbetor.iapp.data.pojo.Recommend
import com.evbetor.iapp.ui.bookdetail.BookDetailActivity
import com.evbetor.iapp.ui.bookstore.adapter.BookGridAdapter
import com.evbetor.iapp.ui.bookstore.adapter.BookLinearAdapter
import com.evbetor.iapp.ui.bookstore.adapter.BookMixedGridAdapter
import com.evbetor.iapp.ui.common.ActWebActivity
import com.evbetor.iapp.ui.ranking.RankingActivity
import com.evbetor.iapp.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import vcokey.io.component.graphic.ImageLoader

/**
 * The store's "推荐" page: banners and navigation entries on top, then each recommended section
 * under its title, laid out as its type says (grid, linear or mixed).
 */
class BookStoreFragment : Fragment() {

    private val disposables = CompositeDisposable()
    /**
     * A single error handler shared by all three streams, so every failure shows the same generic
     * hint.
     */
    private val showError = Consumer<Throwable> { ToastUtils.showToast(context, getString(R.string.state_error_hint)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.store_frag, container, false) as RecyclerView
        val layoutManager = VirtualLayoutManager(inflater.context)
        // The true flag makes the DelegateAdapter keep item view types as they are across its
        // sub-adapters, which is why the header and title rows use fixed type numbers that differ
        // from the book rows' types.
        val delegateAdapter = DelegateAdapter(layoutManager, true)
        list.layoutManager = layoutManager
        list.adapter = delegateAdapter

        // Inflated once, against list for its layout params; the header's RowAdapter hands back
        // this same view.
        val header = inflater.inflate(R.layout.store_header, list, false)
        val banners = object : BaseQuickAdapter<Banner, BaseViewHolder>(R.layout.store_item_banner) {
            override fun convert(helper: BaseViewHolder, item: Banner) {
                ImageLoader.with(helper.itemView.context).load(item.cover).into(helper.getView<ImageView>(R.id.store_banner_cover))
                helper.itemView.setOnClickListener { openBanner(item) }
            }
        }
        val bannerList = header.findViewById<RecyclerView>(R.id.store_banners)
        bannerList.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        bannerList.adapter = banners
        // The snap helper makes the horizontal strip settle on one banner at a time, like a pager.
        PagerSnapHelper().attachToRecyclerView(bannerList)
        val navigations = object : BaseQuickAdapter<Navigation, BaseViewHolder>(R.layout.store_item_navigation) {
            override fun convert(helper: BaseViewHolder, item: Navigation) {
                helper.setText(R.id.store_navigation_title, item.title)
                ImageLoader.with(helper.itemView.context).load(item.icon).into(helper.getView<ImageView>(R.id.store_navigation_icon))
                helper.itemView.setOnClickListener { openNavigation(item) }
            }
        }
        val navigationList = header.findViewById<RecyclerView>(R.id.store_navigations)
        navigationList.layoutManager = GridLayoutManager(inflater.context, 4)
        navigationList.adapter = navigations
        // Kept in a val so that each recommends update can put it back in front.
        val headerAdapter = RowAdapter(TYPE_HEADER, { header })
        delegateAdapter.addAdapter(headerAdapter)

        val repository = RepositoryProvider.getInstance(inflater.context)
        disposables.add(repository.getBanners().observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { banners.setNewData(it) }, showError))
        disposables.add(repository.getNavigations().observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { navigations.setNewData(it) }, showError))
        disposables.add(repository.getRecommends().observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { delegateAdapter.setAdapters(listOf(headerAdapter) + sections(it)) }, showError))
        return list
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    private fun sections(recommends: List<Recommend>): List<DelegateAdapter.Adapter<*>> {
        // Sections without books are dropped, so no title sits over an empty block; any type
        // string other than "linear" or "mixed" falls back to the grid.
        return recommends.filter { it.books.isNotEmpty() }.flatMap { recommend ->
            val books = when (recommend.type) {
                "linear" -> BookLinearAdapter()
                "mixed" -> BookMixedGridAdapter()
                else -> BookGridAdapter()
            }
            books.setBooks(recommend.books)
            // Every title shares TYPE_TITLE, so title rows reuse the same kind of holder, and bind
            // writes this section's title each time the row is bound.
            val title = RowAdapter(TYPE_TITLE, { LayoutInflater.from(it.context).inflate(R.layout.store_item_title, it, false) },
                    { (it as TextView).text = recommend.title })
            listOf(title, books)
        }
    }

    /** A book banner's url is the book's id; a link banner's is a web page. */
    private fun openBanner(banner: Banner) {
        if (banner.type == Banner.Type.BOOK) {
            // For a book banner the url is parsed as an int id, and toInt throws
            // NumberFormatException when it isn't a number.
            BookDetailActivity.start(requireContext(), banner.url.toInt())
        } else {
            ActWebActivity.start(requireContext(), banner.url)
        }
    }

    /** An entry with a url opens that page; the others are app links to the rankings. */
    private fun openNavigation(navigation: Navigation) {
        // A null url and an empty url both count as no url.
        if (navigation.url.isNullOrEmpty()) {
            RankingActivity.start(requireContext(), navigation.appLink)
        } else {
            ActWebActivity.start(requireContext(), navigation.url)
        }
    }

    /** A section of one row: the view [create] makes, filled by [bind]. */
    private class RowAdapter(private val type: Int, private val create: (ViewGroup) -> View,
                             private val bind: (View) -> Unit = {}) : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        // A plain linear helper is enough, since each of these sections holds exactly one item.
        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        override fun getItemCount() = 1

        override fun getItemViewType(position: Int) = type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(create(parent)) {}

        // Binding reruns bind on the row's view; the default does nothing, which suits the header,
        // whose inner lists fill themselves.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView)
    }

    companion object {
        // Apart from the book rows' types (1 to 3).
        private const val TYPE_HEADER = 100
        private const val TYPE_TITLE = 101

        @JvmStatic
        fun create(): Fragment = BookStoreFragment()
    }
}
