/*
 * Loads two word lists from the shared repository when the view is created, and fills each list
 * into its own container with one tappable item per word. The views are touched only after
 * observeOn has moved each emission to the main thread. Both subscriptions share one
 * CompositeDisposable, which is cleared in onDestroyView so that a list arriving later is not
 * drawn into a dead view. Each item's click sets its word on SearchActivity.HistoryEvent.EVENT and
 * posts it through the app-wide EventBus.
 */
package com.evbetor.iapp.ui.search

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evbetor.iapp.R
import com.evbetor.iapp.common.bus.EventBus
import com.evbetor.iapp.data.RepositoryProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * What the search screen shows before a search: the hot words and the search history. A tap on a
 * word posts it as a HistoryEvent, which SearchActivity searches.
 */
class SearchHintFragment : Fragment() {

    /**
     * The fragment uses clear here rather than dispose, because RxJava accepts new subscriptions
     * after clear. A recreated view can therefore add its two subscriptions again.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.search_hint_frag, container, false)
        val repository = RepositoryProvider.getInstance(inflater.context)
        disposables.add(repository.getHotKeywords()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showWords(view.findViewById(R.id.search_hint_hot), it) }, Throwable::printStackTrace))
        disposables.add(repository.getSearchHistory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showWords(view.findViewById(R.id.search_hint_history), it) }, Throwable::printStackTrace))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    private fun showWords(group: ViewGroup, words: List<String>) {
        // Removing the old items first means a list emitted again replaces what is shown instead
        // of appending to it.
        group.removeAllViews()
        for (word in words) {
            // Inflating with attachToRoot false lets the text and listener be set before addView
            // below. The cast needs the item layout's root to be a TextView.
            val item = LayoutInflater.from(group.context).inflate(R.layout.search_hint_item, group, false) as TextView
            item.text = word
            item.setOnClickListener { EventBus.getInstance().post(SearchActivity.HistoryEvent.EVENT.setKeyword(word)) }
            group.addView(item)
        }
    }

    companion object {
        @JvmField
        val TAG: String = SearchHintFragment::class.java.name

        @JvmStatic
        fun newInstance(): Fragment = SearchHintFragment()
    }
}
