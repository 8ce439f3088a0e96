/*
 * Shows the chapter list of the Book passed in its intent and opens chapters in the reader.
 * onCreate wires the toolbar, the download button and chapter taps. It then subscribes to the
 * presenter's chapter, limited-free and user streams and starts the user feed and the chapter and
 * limited-free loads. Tapping a locked VIP chapter goes through subscribeBook(). Success returns
 * through onSubscribed(), which reloads the chapters and opens the reader, and a low balance
 * returns through showDialog(). Downloading and subscribing both require sign-in.
 */
package com.evbetor.iapp.ui.bookdetail.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.Chapter;
import com.evbetor.iapp.ui.payment.PayActivity;
import com.evbetor.iapp.ui.reader.ReaderActivity;
import com.evbetor.iapp.util.LoginHelper;
import com.evbetor.iapp.util.ToastUtils;
import com.evbetor.iapp.view.CommonHintDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The chapter index of a book: subscribed VIP chapters are marked; a tap opens the reader at the
 * chapter, or first subscribes a VIP chapter not yet subscribed (unless the book is free for a
 * limited time).
 */
public class BookIndexActivity extends AppCompatActivity implements BookIndexPresenter.BookIndexCallback {
    private static final String EXTRA_BOOK = "book";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ChapterAdapter adapter = new ChapterAdapter();
    private DataRepository repository;
    private BookIndexPresenter presenter;
    private Book book;

    public static void start(Context context, Book book) {
        context.startActivity(new Intent(context, BookIndexActivity.class).putExtra(EXTRA_BOOK, book));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_index);
        // The Book extra is required, since its name and id are read right away.
        book = (Book) getIntent().getSerializableExtra(EXTRA_BOOK);
        repository = RepositoryProvider.getInstance(getApplicationContext());
        presenter = new BookIndexPresenter(repository, this);

        Toolbar toolbar = findViewById(R.id.book_index_toolbar);
        toolbar.setTitle(book.name);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());
        findViewById(R.id.book_index_download).setOnClickListener(v -> {
            if (repository.isSignedIn()) {
                // The presenter reports the outcome as a toast, either finished or interrupted.
                presenter.downloadBook(book.id);
            } else {
                LoginHelper.startLogin(this);
            }
        });
        View limitedFree = findViewById(R.id.book_index_limited_free);

        RecyclerView list = findViewById(R.id.book_index_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter<?, ?> a, View view, int position) {
                // The click position is used directly as the index into the adapter's data.
                Chapter chapter = adapter.getData().get(position);
                // isFreeEnabled() stays false until the limited-free result arrives, so a tap
                // before then treats a VIP chapter not yet subscribed as locked.
                if (chapter.vip == 0 || chapter.subscribe || presenter.isFreeEnabled()) {
                    ReaderActivity.start(BookIndexActivity.this, book.id, chapter.chapterId, false);
                } else if (repository.isSignedIn()) {
                    // Chapter index 0 goes along with the tapped chapter's id, and on success
                    // onSubscribed() opens that same chapter.
                    presenter.subscribeBook(book.id, chapter.chapterId, 0);
                } else {
                    LoginHelper.startLogin(BookIndexActivity.this);
                }
            }
        });

        // No observeOn is needed here, because the presenter already moves chapter results to the
        // main thread.
        disposables.add(presenter.chapterObservable().subscribe(adapter::setNewData));
        // The presenter applies no scheduler to the limited-free load, so the switch to the main
        // thread happens here.
        disposables.add(presenter.limitedFreeObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(free -> limitedFree.setVisibility(free.getFree() ? View.VISIBLE : View.GONE)));
        disposables.add(presenter.userObservable()
                .subscribe(user -> toolbar.setSubtitle(user.id > 0 ? getString(R.string.reward_balance, user.coin + user.premium) : null)));
        // Starts the user feed; the loads come after, as restartUserFeed() drops what runs before it.
        presenter.restartUserFeed();
        presenter.loadChapters(book.id);
        presenter.loadLimitedFree(book.id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        // Stops the user feed and any load, subscription or download still running.
        presenter.clearSubscriptions();
    }

    @Override
    public void onSubscribed(int bookId, int firstChapterId) {
        showMessage("订阅成功");
        // Reloaded so that the newly subscribed chapters show their mark.
        presenter.loadChapters(bookId);
        ReaderActivity.start(this, bookId, firstChapterId, false);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showToast(getApplicationContext(), msg);
    }

    /** The balance is too low: offers the top-up. */
    @Override
    public void showDialog(String msg) {
        // The presenter calls this for failure code 11601, after the same message has already
        // appeared as a toast.
        CommonHintDialog dialog = new CommonHintDialog(this);
        dialog.setTipText(msg);
        dialog.setNegativeButton("取消", v -> dialog.dismiss());
        dialog.setPositiveButton("去充值", v -> {
            dialog.dismiss();
            PayActivity.start(this);
        });
        dialog.show();
    }

    private static class ChapterAdapter extends BaseQuickAdapter<Chapter, BaseViewHolder> {
        ChapterAdapter() {
            super(R.layout.item_book_index);
        }

        @Override
        protected void convert(BaseViewHolder helper, Chapter chapter) {
            // A free chapter has no mark, a subscribed VIP chapter shows book_index_subscribed,
            // and a locked one shows "VIP".
            helper.setText(R.id.book_index_item_title, chapter.title)
                    .setText(R.id.book_index_item_mark, chapter.vip == 0 ? "" : chapter.subscribe
                            ? mContext.getString(R.string.book_index_subscribed) : "VIP");
        }
    }
}
