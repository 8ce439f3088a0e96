/*
 * Shows subscription records as a paged list with pull-to-refresh, load-more and a StateView for
 * loading, empty and error screens. onCreateView creates the presenter and asks for the first
 * page; onViewCreated builds the adapter, wires listeners, then subscribes to the presenter's
 * data, state and message streams on the main thread. Data pages are appended to the adapter,
 * state changes drive the StateView and the refresh and load-more flags, and refresh or retry
 * clears the list and starts again from offset 0. onDestroyView drops these subscriptions and
 * unsubscribes the presenter.
 */
package com.evbetor.iapp.ui.accountcenter.record.subscribe;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evbetor.iapp.R;
import com.evbetor.iapp.common.config.PageState;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.SubscribeRecord;
import com.evbetor.iapp.ui.accountcenter.record.RecordActivity;
import com.evbetor.iapp.util.ToastUtils;
import com.evbetor.iapp.widget.StateView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import vcokey.io.component.utils.DensityUtils;

public class SubscribeRecordFragment extends Fragment {

    /**
     * Class name, used by the activity as the fragment's transaction tag.
     */
    public static final String TAG = SubscribeRecordFragment.class.getName();

    @BindView(R.id.subscribe_record_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.subscribe_record_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.subscribe_record_status)
    StateView mStatusLayout;
    private SubscribeRecordPresenter presenter;
    private SubscribeRecordAdapter adapter;
    /**
     * Holds the four view-side subscriptions; clear() in onDestroyView disposes them but leaves
     * the container usable if the view is created again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public static Fragment newInstance() {
        return new SubscribeRecordFragment();
    }

    private void subscribeData() {
        Disposable dataSubscription = presenter.observeData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SubscribeRecord>>() {
                    @Override
                    public void accept(List<SubscribeRecord> pageData) {
                        // Appends rather than replaces, so pages accumulate and a full reload must
                        // empty the list first.
                        adapter.addData(pageData);
                    }
                });
        Disposable stateSubscription = presenter.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageState>() {
                    @Override
                    public void accept(PageState state) {
                        updateState(state);
                    }
                });
        Disposable messageSubscription = presenter.observeMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String message) {
                        ToastUtils.showToast(getContext(), message);
                    }
                });
        // Emits on every pull gesture of the swipe layout.
        Disposable refreshSubscription = com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout.refreshes(mRefreshLayout)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        reloadData();
                    }
                });
        disposables.add(dataSubscription);
        disposables.add(stateSubscription);
        disposables.add(messageSubscription);
        disposables.add(refreshSubscription);
    }

    private void reloadData() {
        // The list is emptied in place and redrawn, then load-more is switched back on in case an
        // earlier EMPTY turned it off, and presenter.subscribe() requests offset 0 again.
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        mStatusLayout.showLoading(getString(R.string.state_loading_hint));
        adapter.setEnableLoadMore(true);
        presenter.subscribe();
    }

    private void updateState(PageState state) {
        // Every state first ends the refresh spinner and the pending load-more.
        mRefreshLayout.setRefreshing(false);
        adapter.loadMoreComplete();
        switch (state) {
            case LOADING:
                mStatusLayout.showLoading(getString(R.string.state_loading_hint));
                break;
            case COMPLETE:
                mStatusLayout.showContent();
                break;
            case EMPTY:
                // With rows already shown, EMPTY means a later page came back empty: e.g. 20 rows
                // loaded and offset 20 returns nothing, so load-more is turned off instead of
                // showing the empty screen.
                if (adapter.getItemCount() == 0) {
                    mStatusLayout.showEmpty(R.drawable.bg_subscribe_empty, "暂时还木有订阅记录");
                } else {
                    adapter.setEnableLoadMore(false);
                }
                break;
            case ERROR:
                // With rows already shown, an error keeps them and only the toast from the message
                // stream reports it.
                if (adapter.getItemCount() == 0) {
                    mStatusLayout.showError(R.drawable.bg_state_error, getString(R.string.state_error_hint));
                }
                break;
            default:
        }
    }

    private void bindListeners() {
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                final SubscribeRecord record = (SubscribeRecord) SubscribeRecordFragment.this.adapter.getData()
                        .get(position - SubscribeRecordFragment.this.adapter.getHeaderLayoutCount());
                // Only records with flag 0 open RecordActivity for their book; whole-book rows
                // ignore the tap.
                if (record.getWholeSubscribe() == 0) {
                    RecordActivity.start(requireContext(), record.getBookId());
                }
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The current row count is the next offset, e.g. 20 rows loaded asks for offset
                // 20.
                presenter.loadPage(adapter.getData().size());
            }
        }, mRecyclerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first page is requested here, before the views and adapter exist; the fragment only
        // observes results once subscribeData runs in onViewCreated.
        presenter = new SubscribeRecordPresenter(RepositoryProvider.getInstance(getContext()));
        presenter.subscribe();
        View view = inflater.inflate(R.layout.subscribe_record_frag, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SubscribeRecordAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every row gets 12dp top and 16dp side margins; only the last adapter position also gets
        // 16dp at the bottom.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = DensityUtils.dpToPx(12);
                outRect.left = DensityUtils.dpToPx(16);
                outRect.right = DensityUtils.dpToPx(16);
                int pos = parent.getChildAdapterPosition(view);
                if (pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = DensityUtils.dpToPx(16);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        // Load-more is switched on again right after the not-full-page check.
        adapter.setEnableLoadMore(true);
        mStatusLayout.setOnRetryListener(new StateView.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                // Retry takes the same reload path as pull-to-refresh.
                reloadData();
            }
        });
        // Listeners and subscriptions come last because both use the adapter created above.
        bindListeners();
        subscribeData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        // This presenter is not reused: the next onCreateView creates a new one.
        presenter.unsubscribe();
    }
}
