/*
 * Shows search results for a keyword. onCreate reads the keyword argument and builds a
 * SearchPresenter. The first onCreateView inflates and caches the root view, wires the adapter,
 * subscribes to presenter results and starts loading. Keywords posted on the bus while the
 * fragment is resumed start a new search that replaces the list, load-more requests pass the
 * current row count, and state changes drive the StateView. onDestroyView detaches the presenter,
 * clears subscriptions and removes the cached view from its parent.
 */
package com.evbetor.iapp.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evbetor.iapp.R;
import com.evbetor.iapp.common.bus.EventBus;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.domain.Resource;
import com.evbetor.iapp.domain.ResourceState;
import com.evbetor.iapp.ui.bookdetail.BookDetailActivity;
import com.evbetor.iapp.util.ToastUtils;
import com.evbetor.iapp.widget.StateView;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Fragment that shows search result
 */
public class SearchFragment extends Fragment {

    /**
     * Tag that SearchActivity uses to find this fragment and to name its back-stack entry.
     */
    public static final String TAG = SearchFragment.class.getName();

    @BindView(R.id.search_result_list)
    RecyclerView mSearchList;

    @BindView(R.id.search_result_status)
    StateView mStatusLayout;

    private CompositeDisposable disposables;
    private SearchPresenter presenter;
    private String keyword;
    private SearchResultAdapter adapter;
    private View rootView;
    // set when a new keyword arrives, so the next result replaces the current list
    private boolean needsClear = false;

    private void setupListeners() {
        // Passes the current row count to loadMore, for example 20 after one page of 20 rows.
        adapter.setOnLoadMoreListener(() -> presenter.loadMore(adapter.getData().size()), mSearchList);
        mSearchList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the Book through this fragment's adapter field, not through the listener's
                // adapter parameter.
                Book book = SearchFragment.this.adapter.getData().get(position);
                BookDetailActivity.Launcher.start(SearchFragment.this.getActivity(), book.id);
            }
        });
    }

    public static Fragment newInstance(String keyword) {
        Fragment fragment = new SearchFragment();
        // The keyword travels in the arguments bundle, which onCreate reads back.
        Bundle bundle = new Bundle(1);
        bundle.putString("args_keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupRecyclerView() {
        mSearchList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchResultAdapter();
        mSearchList.setAdapter(adapter);
        adapter.bindToRecyclerView(mSearchList);
        adapter.setEnableLoadMore(true);
    }

    private void subscribeResults() {
        Disposable resultDisposable = presenter.observeResults()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(resource -> {
                    // Status is updated before filtering: success shows content, while error
                    // always toasts the message and shows the empty state only when no rows exist.
                    if (resource.getState() == ResourceState.SUCCESS) {
                        mStatusLayout.showContent();
                    } else if (resource.getState() == ResourceState.ERROR) {
                        if (adapter.getData().isEmpty()) {
                            mStatusLayout.showEmpty(R.drawable.bg_state_empty, getString(R.string.state_empty_hint));
                        }
                        ToastUtils.showToast(getContext(), resource.getMessage());
                    }
                })
                .filter(resource -> resource.getState() == ResourceState.SUCCESS )
                .map(Resource::getData)
                .subscribe(books -> {
                    // The first success after a new keyword empties the old rows before appending,
                    // and needsClear becomes false again.
                    if (needsClear) {
                        needsClear = !needsClear;
                        adapter.getData().clear();
                    }
                    // Each page ends the load-more spinner before deciding whether more pages may
                    // follow.
                    adapter.loadMoreComplete();
                    // An empty page ends further load-more requests, and shows the empty view when no row is shown.
                    if (books.isEmpty()) {
                        if (adapter.getData().isEmpty()) {
                            mStatusLayout.showEmpty(R.drawable.bg_state_empty, getString(R.string.state_empty_hint));
                        }
                        adapter.loadMoreEnd();
                    } else {
                        mStatusLayout.showContent();
                        adapter.addData(books);
                    }
                });
        disposables.add(resultDisposable);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance, and later calls return
        // the cached root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.search_result_frag, container, false);
            ButterKnife.bind(this, rootView);
            setupRecyclerView();
            setupListeners();
            subscribeResults();
            presenter.load();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields an empty keyword; without arguments, keyword stays null.
            keyword = bundle.getString("args_keyword", "");
        }
        disposables = new CompositeDisposable();
        // The presenter is created before onCreateView, which calls presenter.load on first
        // inflation.
        presenter = new SearchPresenter(RepositoryProvider.getInstance(getContext()), keyword);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
        disposables.clear();
        // Empties the old parent, which removes the cached root so a later onCreateView can return
        // it to a new container.
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
    }

    @Subscribe
    public void onReceiveKeyword(SearchActivity.SearchEvent event) {
        // Marks the next successful result to replace, not extend, the current rows, and shows the
        // loading state while the presenter searches.
        needsClear = true;
        presenter.search(event.getKeyword());
        mStatusLayout.showLoading(getString(R.string.state_loading_hint));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus registration covers only the resumed period, matching the unregister in onPause.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }


}
