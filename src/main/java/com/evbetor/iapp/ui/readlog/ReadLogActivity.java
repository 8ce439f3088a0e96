/*
 * Screen listing the user's reading history. onCreate binds the views and builds the adapter with
 * an empty list and an empty-state view. loadReadLog then fetches history books from the
 * repository, and an AdapterDataConsumer replaces the adapter data on the main thread. Tapping a
 * row opens the reader for that book's id. The subscription lives in a CompositeDisposable that is
 * cleared in onDestroy, and analytics page tracking is paired across onResume and onPause.
 */
package com.evbetor.iapp.ui.readlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.ui.reader.ReaderActivity;
import com.evbetor.iapp.widget.EmptyView;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import vcokey.io.component.utils.WindowUtils;

public class ReadLogActivity extends AppCompatActivity {
    ReadLogAdapter adapter;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.reader_log_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.reader_log_list)
    RecyclerView mRecyclerView;
    /**
     * Holds the history subscription so onDestroy can stop results from reaching a destroyed
     * screen.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Context context) {
        context.startActivity(new Intent(context, ReadLogActivity.class));
    }

    /**
     * Must run after adapter is created, because the consumer captures the adapter reference when
     * it subscribes.
     */
    private void loadReadLog() {
        disposables.add(RepositoryProvider.getInstance(getApplicationContext())
                .getHistoryBooks()
                .observeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AdapterDataConsumer.create(adapter), throwable -> {
                        // Errors are logged and shown in a long Snackbar anchored to the list, and
                        // the list keeps its current rows.
                        Logger.e(throwable, "获取阅读记录失败");
                        Snackbar.make(mRecyclerView, "获取阅读记录失败", Snackbar.LENGTH_LONG).show();
                }, () -> {

                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_log_act);
        ButterKnife.bind(this);
        mToolbar.setTitle("阅读记录");
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        WindowUtils.setup(getWindow());
        // Starts empty, so the empty view set below shows until the history arrives.
        adapter = new ReadLogAdapter(new ArrayList<>());
        // Swipe-to-refresh is turned off, so the list loads once per onCreate.
        mRefreshLayout.setEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        EmptyView view = new EmptyView(this);
        view.showStatus(EmptyView.Status.EMPTY,R.drawable.hint_nothing,"你还没有读过一本书呢","");
        adapter.setEmptyView(view);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItemId returns the Book id, narrowed to int for the reader.
                ReaderActivity.start(ReadLogActivity.this, (int) adapter.getItemId(position), -1, true);
            }
        });
        loadReadLog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the history subscription but leaves the container usable.
        disposables.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends page tracking before pausing the session, the reverse of the order used in
        // onResume.
        MobclickAgent.onPageEnd("read log");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("read log");
    }

}
