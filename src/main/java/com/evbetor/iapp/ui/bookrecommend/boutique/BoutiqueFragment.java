/*
 * Shows the featured recommendations list. BoutiquePresenter supplies pages wrapped in Resource,
 * handleResult routes loading, error and success states, and onRecommendsLoaded turns each page
 * into adapter rows through buildItems. Load-more, pull-to-refresh and tapping the refresh row all
 * ask the presenter for a page, using the adapter's row count as the offset. The presenter is
 * created in onAttach and the root view is kept across view recreation; each onCreateView
 * subscribes again and onDestroyView drops that subscription. A login broadcast empties the list
 * and reloads it.
 */
package com.evbetor.iapp.ui.bookrecommend.boutique;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.MainRecommends;
import com.evbetor.iapp.domain.Resource;
import com.evbetor.iapp.ui.MainActivity;
import com.evbetor.iapp.ui.authorization.LoginActivity;
import com.evbetor.iapp.ui.benefits.BenefitsActivity;
import com.evbetor.iapp.ui.common.ActWebActivity;
import com.evbetor.iapp.ui.lottery.LotteryActivity;
import com.evbetor.iapp.ui.reader.ReaderActivity;
import com.evbetor.iapp.util.ToastUtils;
import com.evbetor.iapp.widget.ScrollChildSwipeRefreshLayout;
import com.evbetor.iapp.widget.StateView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueFragment extends Fragment
        implements MainActivity.ScrollToTopListener {

    private io.reactivex.disposables.CompositeDisposable disposables;
    private BoutiqueAdapter adapter;
    /**
     * Read by loadData to decide whether to skip the first emission. It is set back to true
     * whenever a loadData subscription is disposed.
     */
    private boolean allowCache = true;
    private BoutiquePresenter presenter;
    private UserLoginReceiver loginReceiver;
    private View rootView;

    @BindView(R.id.boutique_list_view)
    RecyclerView mViewList;
    @BindView(R.id.boutique_list_refresh)
    ScrollChildSwipeRefreshLayout mViewRefresh;
    @BindView(R.id.boutique_list_status)
    StateView mViewStatus;

    private List<MultiItemEntity> buildItems(List<MainRecommends> data, Boolean refresh) {
        List<MultiItemEntity> list = new ArrayList<>();

        MainRecommends ad = null;
        // Only "book" and "ad" entries are used. If a page has several ads only the last one is
        // kept, and any other type is dropped.
        for (MainRecommends mainRecommend : data) {
            switch (mainRecommend.type) {
                case "book":
                    list.add(new BoutiqueAdapter.BookEntity(mainRecommend));
                    break;
                case "ad":
                    ad = mainRecommend;
                    break;
            }
        }
        // The ad goes right after the first book on the first page only
        if (adapter.dataSize() == 0 && ad != null) {
            // The index is 1 when the page has at least one book and 0 when it has none, so an ad
            // on its own still fits.
            list.add(Math.min(1, list.size()), new BoutiqueAdapter.CompactBookEntity(ad));
        }
        // The batch carries a fresh refresh row at its end and is inserted at position 0: with 10
        // other rows shown and 5 new books, the new books take rows 0–4, the refresh row sits at
        // 5, and the old rows move to 6–15.
        if (refresh) {
            adapter.removeRefreshItem();
            list.add(new BoutiqueAdapter.RefreshEntity());
        }
        return list;
    }

    private void onRecommendsLoaded(List<MainRecommends> data) {
        // A null page only ends load-more. An empty page shows the error state if the list is
        // empty, and otherwise means there is no more data.
        if (data != null) {
            adapter.loadMoreComplete();
            if (!data.isEmpty()) {
                mViewStatus.showContent();
                // A refresh result is prepended and the list scrolled to the top. Otherwise the
                // first page replaces the adapter data and later pages are appended.
                if (mViewRefresh.isRefreshing()) {
                    adapter.addData(0, buildItems(data, true));
                    mViewList.scrollToPosition(0);
                } else {
                    if (adapter.dataSize() == 0) {
                        adapter.setNewData(buildItems(data, false));
                    } else {
                        adapter.addData(buildItems(data, false));
                    }
                }
            } else {
                if (adapter.getData().size() == 0) {
                    mViewStatus.showError(R.drawable.bg_state_error, getString(R.string.state_error_hint));
                } else {
                    ToastUtils.showToast(getContext(), "没有更多数据");
                    mViewStatus.showContent();
                    adapter.loadMoreEnd();
                }
            }
        } else {
            adapter.loadMoreEnd();
        }
        // The spinner is stopped on every path, including a null or empty page.
        mViewRefresh.setRefreshing(false);
    }

    private void loadData(boolean reload) {
        io.reactivex.disposables.Disposable disposable = presenter
                .observeRecommends()
                .skip((reload && allowCache) ? 1L : 0L)
                .doOnDispose(() -> allowCache = true)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::handleResult);
        disposables.add(disposable);
    }

    private void setupRefresh() {
        // Uses the current row count as the page offset. As on a tap, an old refresh row is
        // removed first, so that row is not part of the offset.
        mViewRefresh.setOnRefreshListener(() -> {
            adapter.removeRefreshItem();
            presenter.loadPage(adapter.dataSize());
        });

        mViewRefresh.setScollUpChild(mViewList);
    }

    private void setupList() {
        adapter = new BoutiqueAdapter();
        adapter.setHasStableIds(true);
        // Gives the adapter an empty list before the first page arrives, so getData() can be read
        // and cleared right away.
        adapter.setNewData(new ArrayList<>());
        mViewList.setAdapter(adapter);
        mViewList.setLayoutManager(new LinearLayoutManager(getContext()));
        mViewList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(final BaseQuickAdapter adapter, View view, int position) {
                MultiItemEntity item = (MultiItemEntity) adapter.getData().get(position);
                if (item instanceof BoutiqueAdapter.BookEntity) {
                    BoutiqueAdapter.BookEntity bookEntity = (BoutiqueAdapter.BookEntity) item;
                    // The recommendation id is a string parsed here; a non-numeric id throws
                    // NumberFormatException.
                    ReaderActivity.start(getContext(), Integer.valueOf(bookEntity.getRecommends().id), -1, true);
                    MobclickAgent.onEvent(getContext(), "jingxuan_item_click");
                } else if (item instanceof BoutiqueAdapter.RefreshEntity) {
                    mViewList.scrollToPosition(0);
                    mViewRefresh.setRefreshing(true);
                    adapter.remove(position);
                    // The adapter parameter shadows the field, hence
                    // BoutiqueFragment.this.adapter. The offset is taken after the tapped row is
                    // removed.
                    presenter.loadPage(BoutiqueFragment.this.adapter.dataSize());
                } else {
                    // Any row that is neither a book nor a refresh row is treated as the ad row
                    // built by buildItems.
                    BoutiqueAdapter.CompactBookEntity bookEntity = (BoutiqueAdapter.CompactBookEntity) item;
                    String adType = bookEntity.getRecommends().adType;
                    // Unknown adType values do nothing, and a null adType throws
                    // NullPointerException in the string switch. "beneifit" opens benefits only
                    // for a logged-in user and sends anyone else to login.
                    switch (adType) {
                        case "beneifit":
                            if (presenter.isLoggedIn()) {
                                BenefitsActivity.Companion.start(getActivity());
                            } else {
                                LoginActivity.start(getActivity());
                            }
                            break;
                        case "lottery":
                            LotteryActivity.start(getActivity(), false);
                            break;
                        case "link":
                            ActWebActivity.Companion.start(getActivity(), bookEntity.getRecommends().adLink);
                            break;
                    }
                }
            }
        });
        // Load-more passes one less than the row count: with 20 rows it requests 19, while
        // pull-to-refresh would pass 20 for the same count.
        adapter.setOnLoadMoreListener(() -> presenter.loadPage(adapter.dataSize() - 1), mViewList);
        // Retry goes through the presenter, and its result comes back through the loadData
        // subscription.
        mViewStatus.setOnRetryListener(v -> presenter.reload());
    }

    private void showLoading() {
        mViewStatus.showLoading(getString(R.string.state_loading_hint));
    }

    public static Fragment newInstance() {
        return new BoutiqueFragment();
    }

    private void handleResult(Resource<List<MainRecommends>> resource) {
        // States other than SUCCESS, ERROR and LOADING are ignored.
        switch (resource.getState()) {
            case SUCCESS:
                onRecommendsLoaded(resource.getData());
                break;
            case ERROR:
                showError(resource.getMessage());
                break;
            case LOADING:
                showLoading();
                break;
        }
    }

    private void showError(String message) {
        ToastUtils.showToast(getContext(), message);
        // The full-screen error only replaces an empty list. With rows shown, the toast and the
        // load-more failure are all the user sees.
        if (adapter.dataSize() == 0)
            mViewStatus.showError(R.drawable.bg_state_error, getString(R.string.state_error_hint));
        adapter.loadMoreFail();
        mViewRefresh.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation builds the view and subscribes with loadData(false). A later call reuses
        // the kept view and adapter and subscribes with loadData(true).
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.boutique_frag, container, false);
            ButterKnife.bind(this, rootView);
            setupList();
            setupRefresh();
            loadData(false);
        } else {
            loadData(true);
        }
        return rootView;
    }

    @Override
    public void onScrollToTop() {
        mViewList.smoothScrollToPosition(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        disposables = new io.reactivex.disposables.CompositeDisposable();
        // A new presenter is made on each attach, and refresh() starts loading before onCreateView
        // subscribes to its results.
        presenter = new BoutiquePresenter(RepositoryProvider.getInstance(context));
        presenter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginReceiver = new UserLoginReceiver();
        IntentFilter intentFilter = new IntentFilter("vcokey.intent.action.USER_LOGIN");
        // The receiver registered here is unregistered in onDestroy().
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.clear();
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept root view from its old container so onCreateView can return it again.
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(rootView);
        }
        // Stops any spinner left running by a refresh still in progress.
        mViewRefresh.setRefreshing(false);
        // Drops the subscriptions made by loadData. The next call to loadData subscribes again.
        disposables.clear();
    }

    // Clears the list and reloads it without cache after a user logs in
    class UserLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Empties the adapter's backing list in place and redraws the empty list before the
            // reload.
            BoutiqueFragment.this.adapter.getData().clear();
            BoutiqueFragment.this.adapter.notifyDataSetChanged();
            // Stays false only until the current loadData subscription is disposed, when
            // doOnDispose sets it back.
            allowCache = false;
            presenter.reload();
        }
    }
}
