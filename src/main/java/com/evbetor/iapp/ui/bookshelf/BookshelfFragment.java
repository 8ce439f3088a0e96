/*
 * Shows the shelf as a three-column grid of covers, together with the latest read book's name and
 * a daily tip, and opens a bottom sheet when pushed books arrive. The presenter is built in
 * onAttach. onViewCreated subscribes to its four streams on the main thread and only then calls
 * loadAll, so the subscribers are in place before loading starts. Shelf updates go through
 * showBooks, which diffs the old list against the new one. onDestroyView clears the subscriptions
 * and the presenter, and each new view subscribes afresh.
 */
package com.evbetor.iapp.ui.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.ui.reader.ReaderActivity;
import com.evbetor.iapp.ui.readlog.ReadLogActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import vcokey.io.component.graphic.ImageLoader;

/**
 * The shelf page of the bookshelf tab (shown there as ShelfFragment): the shelf books, a tap
 * opening the reader where the book was left; the latest read book, a tap opening the reading
 * log; and the daily tip. BookshelfPresenter feeds it.
 */
public class BookshelfFragment extends Fragment {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.bookshelf_shelf_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.book_shelf_title)
    TextView mTitleView;
    @BindView(R.id.bookshelf_latest_read)
    View mLatestReadView;
    @BindView(R.id.bookshelf_latest_read_title)
    TextView mLatestBookView;
    @BindView(R.id.bookshelf_daily_tips)
    TextView mDailyTips;

    /**
     * Made in onAttach from the app's repository, so it lasts as long as the fragment stays
     * attached, across view rebuilds.
     */
    private BookshelfPresenter presenter;
    /**
     * Held in a field, so its data outlives the view: a rebuilt view shows the previous books
     * again until the shelf stream emits.
     */
    private final ShelfAdapter adapter = new ShelfAdapter();
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new BookshelfPresenter(RepositoryProvider.getInstance(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookshelf_frag, container, false);
        ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.addItemDecoration(new BookshelfItemDecoration(0));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseAdapter, View itemView, int position) {
                // The book id is read from the adapter's current data at the tapped position, and
                // showBooks keeps that data in step with the grid.
                ReaderActivity.open(getContext(), adapter.getData().get(position).id, -1, true);
            }
        });
        mLatestReadView.setOnClickListener(v -> ReadLogActivity.start(getContext()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disposables.add(presenter.observeBookshelf()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBooks));
        disposables.add(presenter.observeLastRead()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(book -> mLatestBookView.setText(book.name)));
        disposables.add(presenter.observeDailyTips()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tips -> mDailyTips.setText(tips.getDesc())));
        // Both bookshelf presenters ask for the pushed books; whichever gets them shows them.
        disposables.add(presenter.observeBookshelfPush()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(books -> new BookPushBottomDialog()
                        .show(requireActivity().getSupportFragmentManager(), books)));
        // Loading starts only once all four subscriptions above are in place.
        presenter.loadAll();
    }

    /**
     * The diff runs against a copy of the current data because the next two lines overwrite that
     * same list, and diffing the live list would compare the new books with themselves. After the
     * contents are swapped, dispatchUpdatesTo sends the adapter only the rows that
     * BookDiffCallback judges inserted, removed, moved or changed.
     */
    private void showBooks(List<Book> books) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(
                new BookDiffCallback(new ArrayList<>(adapter.getData()), books));
        adapter.getData().clear();
        adapter.getData().addAll(books);
        diff.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear rather than dispose, so the same CompositeDisposable still accepts the next view's
        // subscriptions.
        disposables.clear();
        presenter.clear();
    }

    private static class ShelfAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
        ShelfAdapter() {
            // Starts with an empty, mutable list, which showBooks clears and refills in place.
            super(R.layout.item_shelf_book, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, Book item) {
            helper.setText(R.id.book_item_name, item.name)
                    .setVisible(R.id.shelf_item_update, item.newUpdate > 0);
            ImageLoader.with(mContext).load(item.cover)
                    .placeholder(R.drawable.default_cover)
                    .into((ImageView) helper.getView(R.id.book_item_cover));
        }
    }
}
