/*
 * Hosts the search screen around an edit field. Its debounced text switches between a hint
 * fragment and a result fragment, and it also broadcasts the keyword on the shared EventBus. The
 * search menu item and the keyboard search action both go through submitSearch, which also hides
 * the keyboard and saves the keyword to history. A HistoryEvent fills the field, which sends the
 * text back through the same pipeline. Bus registration is held only between onResume and onPause,
 * and Rx subscriptions are cleared in onDestroy.
 */
package com.evbetor.iapp.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ipaynow.plugin.utils.StringUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evbetor.iapp.R;
import com.evbetor.iapp.common.bus.EventBus;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.util.SystemUtils;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SearchActivity extends AppCompatActivity {
    private DataRepository repository;
    private CompositeDisposable disposables = new CompositeDisposable();

    @BindView(R.id.search_view)
    EditText mEditText;

    @BindView(R.id.toolbar)
    Toolbar mToolBar;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    /**
     * Blank keywords are not saved to search history.
     */
    private void addToSearchHistory(String key) {
        if (!StringUtils.isBlank(key)) {
            repository.addSearchHistory(key);
        }
    }

    private void initToolbar() {
        mToolBar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        mToolBar.setNavigationOnClickListener(view -> onBackPressed());
        mToolBar.inflateMenu(R.menu.search_activity);
        // Returning true marks every menu click as handled.
        mToolBar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.activity_action_search) {
                submitSearch();
            }
            return true;
        });
    }

    private void submitSearch() {
        // A result fragment receives this post only if it is already registered on the bus, which
        // it is while resumed.
        EventBus.getInstance().post(SearchEvent.KEYWORD.setKeyword(mEditText.getText()));
        showResults(mEditText.getText());
        mEditText.clearFocus();
        SystemUtils.toggleSoftInput(mEditText, false);
        addToSearchHistory(mEditText.getText().toString());
    }

    /**
     * Non-empty text adds a tagged SearchFragment on the back stack once, and a later non-empty
     * query keeps the existing fragment. Empty text pops the back stack, which reverses the
     * replace and brings the hint fragment back.
     */
    private void showResults(CharSequence query) {
        FragmentManager fm = getSupportFragmentManager();
        if (query.length() > 0) {
            Fragment resultFragment = fm.findFragmentByTag(SearchFragment.TAG);
            if (resultFragment != null) {
                return;
            }
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.container, SearchFragment.newInstance(query.toString()), SearchFragment.TAG);
            transaction.addToBackStack(SearchFragment.TAG);
            transaction.commit();
        }else{
            fm.popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the text makes the debounced stream call showResults with an empty query, which
        // pops the back stack.
        mEditText.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        repository = RepositoryProvider.getInstance(this);
        ButterKnife.bind(this);
        initToolbar();
        // Text changes are debounced by 300 ms on the main thread, so quickly typing "abc" yields
        // one emission. RxTextView also emits the current text once on subscribe, so startup runs
        // showResults on the empty field, and that pops nothing.
        Disposable textChanges = RxTextView.textChanges(mEditText)
                .debounce(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnNext(sequence -> showResults(sequence))
                .subscribe(sequence -> {
                    EventBus.getInstance().post(SearchEvent.KEYWORD.setKeyword(sequence));
                    MobclickAgent.onEvent(SearchActivity.this, "search_edit");
                });
        disposables.add(textChanges);
        // Only the IME search action triggers submitSearch; other editor actions are filtered out.
        Disposable enterKey = RxTextView.editorActions(mEditText,actionId -> actionId == EditorInfo.IME_ACTION_SEARCH)
                .doOnNext(actionId -> {
                    submitSearch();
                })
                .subscribe();
        disposables.add(enterKey);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment hintFragment = fragmentManager.findFragmentByTag(SearchHintFragment.TAG);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Reuses a hint fragment the manager already holds, for example after recreation, instead
        // of adding a second one.
        if (hintFragment != null) {
            transaction.show(hintFragment);
        } else {
            transaction.replace(R.id.container, SearchHintFragment.newInstance(), SearchHintFragment.TAG);
        }
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    /**
     * Otto delivers this only while the activity is registered, between onResume and onPause;
     * setting the text feeds the debounced text pipeline.
     */
    @Subscribe
    public void onHistoryEvent(HistoryEvent event) {
        mEditText.setText(event.getKeyword());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("search");
        MobclickAgent.onPause(this);
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("search");
        EventBus.getInstance().register(this);
    }

    /**
     * A single shared instance whose keyword is overwritten on every post, so a subscriber reads
     * whatever was set last.
     */
    public enum SearchEvent {
        KEYWORD;

        private String keyword;

        public String getKeyword() {
            return keyword;
        }

        /**
         * Stores the text as a String and returns this same instance for posting.
         */
        public SearchEvent setKeyword(CharSequence keyword) {
            this.keyword = keyword.toString();
            return this;
        }
    }

    /**
     * Follows the same shared, mutable pattern as SearchEvent, carrying a keyword that
     * onHistoryEvent copies into the search field.
     */
    public enum HistoryEvent {
        EVENT;

        private String keyword;

        public String getKeyword() {
            return keyword;
        }

        public HistoryEvent setKeyword(CharSequence keyword) {
            this.keyword = keyword.toString();
            return this;
        }
    }
}
