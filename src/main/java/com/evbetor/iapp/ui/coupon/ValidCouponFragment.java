/*
 * Shows the paged list of valid coupons with swipe-to-refresh, load-more and a status layout, and
 * links to the invalid-coupon list. Loading starts in onCreateView. onViewCreated builds the
 * adapter, binds the load-more and retry listeners, and subscribes on the main thread to the
 * presenter's data, state and error streams. Both the end-of-list footer and the empty page's hint
 * open InvalidCouponFragment in the same container and put that step on the back stack. Refresh
 * and load-more call back into the presenter, with the adapter's item count as the offset.
 */
package com.evbetor.iapp.ui.coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout;
import com.evbetor.iapp.R;
import com.evbetor.iapp.common.config.PageState;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.util.DensityUtil;
import com.evbetor.iapp.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ValidCouponFragment extends AbsCouponFragment {
    private ValidCouponPresenter presenter;
    private ValidCouponAdapter adapter;
    /**
     * onDestroyView clears this rather than disposing it, so a recreated view can add
     * subscriptions again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public static ValidCouponFragment newInstance() {
        return new ValidCouponFragment();
    }

    /**
     * All four subscriptions go into disposables, which onDestroyView clears when the view goes away.
     */
    private void subscribeEvents() {
        Disposable listSub = presenter.observeData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(coupons -> {
                    // Only the first non-empty batch on an empty list adds the footer. The footer
                    // count then stays above zero, so the footer is not added twice, even after a
                    // refresh.
                    if (coupons.size() > 0
                            && adapter.getData().size() == 0
                            && adapter.getFooterLayoutCount() == 0) {
                        addFooterHint();
                    }
                    adapter.addData(coupons);
                });
        Disposable stateSub = presenter.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pageState -> showState(pageState));
        Disposable errorSub = presenter.observeError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msg -> {
                    ToastUtils.showToast(getContext(), msg);
                });

        Disposable refreshSub = RxSwipeRefreshLayout.refreshes(mRefreshLayout).observeOn(AndroidSchedulers.mainThread()).subscribe(unused -> refresh());

        disposables.add(listSub);
        disposables.add(stateSub);
        disposables.add(errorSub);
        disposables.add(refreshSub);
    }

    /**
     * Clears the list and shows the loading page, then reloads from offset 0. Load-more is
     * re-enabled because an EMPTY state may have turned it off.
     */
    private void refresh() {
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        mStatusLayout.showLoading(getString(R.string.state_loading_hint));
        adapter.setEnableLoadMore(true);
        presenter.loadData();
    }

    private void bindHintClick() {
        // Setting a listener replaces the previous one, so calling this on each EMPTY state still
        // leaves a single handler.
        mStatusLayout.getHintView().setOnClickListener(v -> openInvalidCoupons());
    }

    private void addFooterHint() {
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, DensityUtil.dp2px(200));
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setText("没有更多有效券了 | 查看无效券>>");
        tv.setBackgroundColor(Color.TRANSPARENT);
        // The footer doubles as a link to the invalid coupons.
        tv.setOnClickListener(v -> openInvalidCoupons());

        adapter.addFooterView(tv);
    }

    /**
     * Replaces the fragment in R.id.container and adds the step to the back stack, so Back returns
     * to this list.
     */
    private void openInvalidCoupons() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, InvalidCouponFragment.newInstance());
        ft.addToBackStack(null);
        ft.commit();
    }

    private void showState(PageState state) {
        // Each state stops the swipe spinner and ends the pending load-more round.
        mRefreshLayout.setRefreshing(false);
        adapter.loadMoreComplete();
        switch (state) {
            case LOADING:
                mStatusLayout.showLoading(getString(R.string.state_loading_hint));
                break;
            case COMPLETE:
                mStatusLayout.showContent();
                break;
            // With no items, the empty page is shown and its hint is made clickable. With items,
            // EMPTY means the last page was reached, so load-more is switched off.
            case EMPTY:
                if (adapter.getData().isEmpty()) {
                    mStatusLayout.showEmpty(R.drawable.bg_coupon_empty, "没有更多有效券了 | 查看无效券>>");
                    bindHintClick();
                } else {
                    adapter.setEnableLoadMore(false);
                }
                break;
            case ERROR:
                // A failure after items are loaded keeps the list, and the toast from the error
                // stream still reports it.
                if (adapter.getData().isEmpty()) {
                    mStatusLayout.showError(R.drawable.bg_state_error, getString(R.string.state_error_hint));
                }
                break;
        }
    }

    private void bindListeners() {
        // The offset is the number of items loaded so far. For example, 30 loaded items give
        // offset 30 for the next page.
        adapter.setOnLoadMoreListener(() -> presenter.loadPage(adapter.getData().size()), mRecyclerView);
        mStatusLayout.setOnRetryListener(v -> refresh());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Loading starts before the view is built, so the first request overlaps with inflating
        // the layout.
        presenter = new ValidCouponPresenter(RepositoryProvider.getInstance(getContext()));
        presenter.loadData();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter has to exist before bindListeners and subscribeEvents, which both use it.
        adapter = new ValidCouponAdapter();
        mRecyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setEnableLoadMore(true);

        bindListeners();
        subscribeEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends this view's subscriptions before the presenter itself is disposed.
        disposables.clear();
        presenter.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
