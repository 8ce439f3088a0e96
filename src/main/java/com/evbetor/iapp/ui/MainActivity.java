/*
 * Builds the three-tab home screen. onCreate sets up the bottom bar and adds the first tab by
 * calling onTabSelected directly. Each tab's fragment is created on its first visit and found
 * again by its tag. The fragments are then shown or hidden rather than replaced, so every tab
 * keeps its state. HomePresenter is started here, and its book stream and update check are
 * observed on the main thread. Those subscriptions live in one CompositeDisposable, which is
 * cleared before the presenter is stopped in onDestroy.
 */
package com.evbetor.iapp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.evbetor.iapp.R;
import com.evbetor.iapp.common.config.AppConfig;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.Update;
import com.evbetor.iapp.ui.accountcenter.AccountCenterFragment;
import com.evbetor.iapp.ui.bookrecommend.RecommendFragment;
import com.evbetor.iapp.ui.bookshelf.BookshelfFragment2;
import com.evbetor.iapp.ui.reader.ReaderActivity;
import com.evbetor.iapp.util.SystemUtils;
import com.evbetor.iapp.view.ExitDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The main screen: the bookshelf, store and account tabs over a bottom navigation. Tapping the
 * current tab again scrolls it to the top; an intent's "book_id" opens that book in the reader;
 * a newer version is offered for download; back asks before leaving.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationBar.OnTabSelectedListener {

    /**
     * Implemented by a tab that scrolls to its top when its tab is tapped again.
     */
    public interface ScrollToTopListener {
        void onScrollToTop();
    }

    /**
     * Fragment tags by tab position. Index i must match the order of the addItem calls in onCreate
     * and the cases in createTab, because tabs are looked up again only by these tags.
     */
    private static final String[] TAGS = {"bookshelf", "store", "account"};

    private final CompositeDisposable disposables = new CompositeDisposable();
    private BottomNavigationBar navigationBar;
    private HomePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigationBar = findViewById(R.id.main_navigation);
        navigationBar
                .setActiveColor(R.color.colorAccent)
                .setInActiveColor(R.color.text_secondary)
                .addItem(new BottomNavigationItem(R.drawable.ic_tab_bookshelf, R.string.tab_bookshelf))
                .addItem(new BottomNavigationItem(R.drawable.ic_tab_store, R.string.tab_store))
                .addItem(new BottomNavigationItem(R.drawable.ic_tab_account, R.string.tab_account))
                .setFirstSelectedPosition(0)
                .initialise();
        navigationBar.setTabSelectedListener(this);
        // After the activity is re-created, the fragment manager still holds the tabs by tag. This
        // call then shows the bookshelf and hides the others instead of adding copies.
        onTabSelected(0);

        presenter = new HomePresenter(AppConfig.getInstallId(this), RepositoryProvider.getInstance(this));
        presenter.start();
        // This subscription is made before loadBook below, so a book emitted for the intent's id
        // already has an observer. Each book emitted opens the reader with its id.
        disposables.add(presenter.getBookStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(book -> ReaderActivity.start(this, book.id), Throwable::printStackTrace));
        int bookId = getIntent().getIntExtra("book_id", -1);
        // A missing extra gives -1, and 0 also fails this test, so only positive ids load a book.
        if (bookId > 0) {
            presenter.loadBook(bookId);
        }
        disposables.add(presenter.checkUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::offerUpdate, Throwable::printStackTrace));
    }

    @Override
    public void onTabSelected(int position) {
        // Moves the bar's highlight to this position. The false flag keeps the bar from calling
        // back into this listener, which is the method running now.
        navigationBar.selectTab(position, false);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Walks every tag. The chosen tab is added on its first visit and shown afterwards, and
        // any other tab already added is hidden. For example, the first tap on the store tab (1)
        // hides the bookshelf, adds the store, and skips the account tab because it does not exist
        // yet.
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(TAGS[i]);
            if (i == position && fragment == null) {
                transaction.add(R.id.main_container, createTab(i), TAGS[i]);
            } else if (i == position) {
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // commitNow applies the change at once, so a findFragmentByTag that follows, as in
        // onTabReselected, already sees the added fragment.
        transaction.commitNow();
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
        // Returns null if the tab was never added; the instanceof test below then fails and
        // nothing scrolls.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAGS[position]);
        if (fragment instanceof ScrollToTopListener) {
            ((ScrollToTopListener) fragment).onScrollToTop();
            // The page the tab shows (the store's pager page) scrolls as well.
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                // Only the child page whose visibility hint is true scrolls. Pages the user cannot
                // see keep their position.
                if (page instanceof ScrollToTopListener && page.getUserVisibleHint()) {
                    ((ScrollToTopListener) page).onScrollToTop();
                }
            }
        }
    }

    /**
     * Position 2 and any other value fall through to the account tab.
     */
    private static Fragment createTab(int position) {
        switch (position) {
            case 0:
                return BookshelfFragment2.newInstance();
            case 1:
                return RecommendFragment.newInstance();
            default:
                return AccountCenterFragment.create();
        }
    }

    private void offerUpdate(Update update) {
        // Only a strictly higher versionCode opens the dialog. An update at 12 while 12 is
        // installed is ignored.
        if (update.versionCode > SystemUtils.getVersionCode(this)) {
            showUpdate(this, update);
        }
    }

    /**
     * Offers a newer version: its download keeps the hash that PackageInstallReceiver checks
     * before it installs the file.
     */
    public static void showUpdate(Activity activity, Update update) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, update.versionName))
                .setMessage(update.desc)
                .setPositiveButton(R.string.update_download, (dialog, which) -> {
                    // The hash is written under "apk_hash" in the "preference" file before the
                    // download starts, so it is already stored when the finished file arrives.
                    activity.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                            .putString("apk_hash", update.hash).apply();
                    SystemUtils.downloadApk(activity, update.url,
                            activity.getString(R.string.app_name) + ".apk");
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Only the button reported as 1 finishes the activity; any other choice leaves the screen
        // open.
        ExitDialog dialog = new ExitDialog(this);
        dialog.setListener((d, which) -> {
            if (which == 1) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops the book and update observers from acting on a screen that is
        // being torn down.
        disposables.clear();
        presenter.stop();
        super.onDestroy();
    }
}
