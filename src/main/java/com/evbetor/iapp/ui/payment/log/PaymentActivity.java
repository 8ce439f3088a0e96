/*
 * Shows the top-up orders in a paged list fed by PaymentLogPresenter. onCreate subscribes to the
 * presenter's pages, states and messages before asking for the first page. Pages append to the
 * adapter, states drive the refresh spinner, the load-more footer and the status layer, and
 * messages become toasts. Load more asks for the page after the last row's id, while pull to
 * refresh and the retry button clear the list and start again from the first page.
 */
package com.evbetor.iapp.ui.payment.log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbetor.iapp.R;
import com.evbetor.iapp.common.config.PageState;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.PaymentOrder;
import com.evbetor.iapp.util.ToastUtils;
import com.evbetor.iapp.widget.StateView;
import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * The payment log: top-up orders with amount, way and whether they were paid.
 */
public class PaymentActivity extends AppCompatActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private PaymentLogPresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    private StateView statusLayout;
    /**
     * The adapter's data doubles as the list state: its last row sets where the next page starts,
     * and whether it is empty decides between the empty or error view and keeping the rows.
     */
    private BaseQuickAdapter<PaymentOrder, BaseViewHolder> adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PaymentActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_log);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.account_center_pay_log);
        refreshLayout = findViewById(R.id.subscribe_record_refresh);
        statusLayout = findViewById(R.id.subscribe_record_status);
        RecyclerView list = findViewById(R.id.subscribe_record_list);

        adapter = new BaseQuickAdapter<PaymentOrder, BaseViewHolder>(R.layout.item_record_detail, null) {
            @Override
            protected void convert(BaseViewHolder helper, PaymentOrder item) {
                // add_time is "yyyy-MM-dd HH:mm:ss": the date without the year, then the time.
                helper.setText(R.id.item_record_time_date, item.time.substring(5, 10))
                        .setText(R.id.item_record_time_second, item.time.substring(11))
                        .setText(R.id.item_record_detail_name, wayName(item.channelId) + "\n" + item.orderId)
                        .setText(R.id.item_record_detail_coin, "¥" + item.fee)
                        .setText(R.id.item_record_detail_premium, item.status == 0 ? "未支付" : "已支付");
            }
        };
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter.bindToRecyclerView(list);
        // Each next page starts from the id of the last row shown.
        adapter.setOnLoadMoreListener(() -> presenter.loadPage(adapter.getData().get(adapter.getData().size() - 1).id), list);
        statusLayout.setOnRetryListener(v -> reload());

        presenter = new PaymentLogPresenter(RepositoryProvider.getInstance(this));
        // All three streams are observed on the main thread because each handler touches views.
        disposables.add(presenter.observeData().observeOn(AndroidSchedulers.mainThread()).subscribe(this::addOrders));
        disposables.add(presenter.observeState().observeOn(AndroidSchedulers.mainThread()).subscribe(this::showState));
        disposables.add(presenter.observeMessage().observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> ToastUtils.showToast(this, message)));
        disposables.add(RxSwipeRefreshLayout.refreshes(refreshLayout).subscribe(o -> reload()));
        statusLayout.showLoading(getString(R.string.state_loading_hint));
        // Called after the observers above are in place, this clears pending loads and loads the
        // first page from id "0".
        presenter.subscribe();
    }

    /**
     * Maps a channel id to a display name: "wechat" and "alipay" have their own names, and any
     * other value, null included, gets the third name.
     */
    static String wayName(String channelId) {
        if ("wechat".equals(channelId)) {
            return "微信支付";
        }
        return "alipay".equals(channelId) ? "支付宝" : "现在支付";
    }

    private void addOrders(List<PaymentOrder> orders) {
        adapter.addData(orders);
    }

    /**
     * Clearing the rows first makes the next state count as a first page, so an empty or failed
     * reload shows the empty or error view. Load more is switched back on in case an earlier empty
     * page turned it off.
     */
    private void reload() {
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        adapter.setEnableLoadMore(true);
        statusLayout.showLoading(getString(R.string.state_loading_hint));
        presenter.subscribe();
    }

    /**
     * An empty page after rows means the end of the log; an error after rows leaves them shown.
     */
    private void showState(PageState state) {
        // Every answer ends both the pull-to-refresh spinner and the load-more footer.
        refreshLayout.setRefreshing(false);
        adapter.loadMoreComplete();
        // A page with rows, first or later, brings back the content layer.
        if (state == PageState.COMPLETE) {
            statusLayout.showContent();
        } else if (state == PageState.EMPTY && adapter.getData().isEmpty()) {
            statusLayout.showEmpty(R.drawable.bg_record_empty, getString(R.string.record_empty));
        } else if (state == PageState.EMPTY) {
            adapter.setEnableLoadMore(false);
        } else if (state == PageState.ERROR && adapter.getData().isEmpty()) {
            statusLayout.showError(R.drawable.bg_state_error, getString(R.string.state_error_hint));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops observing first, then drops the presenter's pending loads, so no late page reaches
        // a destroyed screen.
        super.onDestroy();
        disposables.clear();
        presenter.unsubscribe();
    }
}
