/*
 * Shows a paged list of invalid coupons with swipe-to-refresh, load-more and a status layout for
 * the loading, empty and error pages. The presenter starts loading in onCreateView. onViewCreated
 * then builds the adapter, wires the load-more and retry listeners, and subscribes on the main
 * thread to the presenter's data, state and error streams. Data batches are appended to the
 * adapter, states drive the status layout, and errors become toasts. Refresh and load-more both
 * call back into the presenter, and load-more uses the adapter's current item count as the next
 * offset.
 */
package com.evbetor.iapp.ui.coupon;

import android.graphics.Color;
import android.os.Bundle;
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

public class InvalidCouponFragment extends AbsCouponFragment {
    private InvalidCouponPresenter presenter;
    private InvalidCouponAdaper adapter;
    /**
     * Holds the view's subscriptions. onDestroyView clears it rather than disposing it, so a
     * recreated view can add new subscriptions to it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public static InvalidCouponFragment newInstance() {
        return new InvalidCouponFragment();
    }

    /**
     * All four subscriptions go into disposables, which onDestroyView clears, so none of them outlive the
     * view.
     */
    private void subscribeEvents() {
        Disposable listSub = presenter.observeData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(coupons -> {
                    // Only the first non-empty batch on an empty list adds the footer hint. After
                    // that the footer count stays at 1, so later batches and refreshes never add a
                    // second one.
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
     * Empties the list and shows the loading page before reloading from offset 0. Load-more is
     * switched back on because an earlier EMPTY state may have turned it off.
     */
    private void refresh() {
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        mStatusLayout.showLoading(getString(R.string.state_loading_hint));
        adapter.setEnableLoadMore(true);
        presenter.loadData();
    }

    /**
     * Puts the end-of-list text into the status layout's hint view, which sits under the empty
     * page.
     */
    private void showEndHint() {
        TextView tv = mStatusLayout.getHintView();
        tv.setText("\n没有更多无效券了");
    }

    private void addFooterHint() {
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 200 dp bottom margin leaves blank space below the footer text at the end of the
        // list.
        params.setMargins(0, 0, 0, DensityUtil.dp2px(200));
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setText("没有更多无效券了");
        tv.setBackgroundColor(Color.TRANSPARENT);

        adapter.addFooterView(tv);
    }

    private void showState(PageState state) {
        // Every state stops the swipe spinner and ends the current load-more round, whichever
        // request produced it.
        mRefreshLayout.setRefreshing(false);
        adapter.loadMoreComplete();
        switch (state) {
            case LOADING:
                mStatusLayout.showLoading(getString(R.string.state_loading_hint));
                break;
            case COMPLETE:
                mStatusLayout.showContent();
                break;
            // While the list is still empty, an empty page means there are no coupons at all.
            // Otherwise it marks the end of paging, so load-more is turned off.
            case EMPTY:
                if (adapter.getData().isEmpty()) {
                    mStatusLayout.showEmpty(R.drawable.bg_coupon_empty, "暂时还木有优惠券");
                    showEndHint();
                } else {
                    adapter.setEnableLoadMore(false);
                }
                break;
            case ERROR:
                // If items are already shown, a failed load keeps the list, and the message still
                // reaches the user through the error toast.
                if (adapter.getData().isEmpty()) {
                    mStatusLayout.showError(R.drawable.bg_state_error, getString(R.string.state_error_hint));
                }
                break;
        }
    }

    private void bindListeners() {
        // The offset passed to loadPage is the number of loaded items. For example, after two
        // pages of 10 the next request uses offset 20.
        adapter.setOnLoadMoreListener(() -> presenter.loadPage(adapter.getData().size()), mRecyclerView);
        mStatusLayout.setOnRetryListener(v -> refresh());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created and starts loading before the view exists, so the request runs
        // while the layout is built.
        presenter = new InvalidCouponPresenter(RepositoryProvider.getInstance(getContext()));
        presenter.loadData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before bindListeners and subscribeEvents, which both use it.
        adapter = new InvalidCouponAdaper();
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
