/*
 * Dialog that shows up to three recommended books, lets the user reshuffle them, and saves the
 * shown three to the bookshelf. In onAttach an inner presenter starts loading liked books from the
 * repository into a BehaviorSubject. onViewCreated builds the grid adapter and subscribes to that
 * subject, which replays its latest list, so books loaded before the view exists still arrive.
 * Click and list subscriptions share one container cleared with the view, while the presenter's
 * own subscriptions are cleared in onDestroy.
 */
package com.evbetor.iapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.ui.reader.ReaderActivity;
import com.evbetor.iapp.widget.SpacingItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vcokey.io.component.graphic.ImageLoader;
import vcokey.io.component.utils.DensityUtils;

public class AiRecommendDialogFragment extends DialogFragment {

  @BindView(R.id.ai_recom_add)
  View mAddView;

  @BindView(R.id.ai_recom_change)
  View mChangeView;

  @BindView(R.id.ai_recom_list)
  RecyclerView mRecyclerView;

  @BindView(R.id.ai_recom_close)
  View mCloseView;

  private RecommendAdapter adapter;

  private RecommendPresenter presenter;

  private CompositeDisposable disposables = new CompositeDisposable();

  public static AiRecommendDialogFragment newInstance() {
    AiRecommendDialogFragment fragment = new AiRecommendDialogFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Needs the adapter and bound views, so it runs at the end of onViewCreated; observeOn moves
   * adapter updates onto the main thread whatever thread feeds the subject.
   */
  private void subscribeEvents() {
    Disposable booksSubscription = presenter.booksSubject.observeOn(AndroidSchedulers.mainThread())
        .doOnNext(books -> {
          adapter.setNewData(books);
        })
        .subscribe();

    Disposable closeSubscription = com.jakewharton.rxbinding2.view.RxView.clicks(mCloseView)
        .doOnNext(o -> {
          dismiss();
        }).subscribe();

    // throttleFirst keeps the first click in each 300 ms window and drops the rest, so rapid taps
    // shuffle once.
    Disposable changeSubscription = com.jakewharton.rxbinding2.view.RxView.clicks(mChangeView)
        .throttleFirst(300L, TimeUnit.MILLISECONDS)
        .doOnNext(o -> {
          adapter.shuffle();
        })
        .subscribe();

    Disposable addSubscription = com.jakewharton.rxbinding2.view.RxView.clicks(mAddView)
        .throttleFirst(300L, TimeUnit.MILLISECONDS)
        .doOnNext(o -> {
          // Takes the first three items, the same ones getItemCount lets the grid show; with fewer
          // than three it takes all of them, and with none an empty list.
          List<Book> selected = adapter.getData()
              .subList(0, Math.min(adapter.getData().size(), 3));
          presenter.addSelectedBooks(selected);
          dismiss();
        }).subscribe();

    disposables.addAll(changeSubscription, addSubscription,
        closeSubscription, booksSubscription);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(requireContext(), R.style.Theme_AppCompat_Dialog_Loading);
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.dialog_ai_recommend_book, container, false);
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Created here, before onViewCreated, so the presenter exists and loading has started by the
    // time subscribeEvents reads booksSubject.
    presenter = new RecommendPresenter(RepositoryProvider.getInstance(requireContext()));
    presenter.refresh();
  }

  public void showDialog(FragmentManager manager) {
    super.show(manager, "AiRecommendDialogFragment");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    adapter = new RecommendAdapter();
    mRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
    mRecyclerView.addItemDecoration(new SpacingItemDecoration(3, (int) DensityUtils.dp2px(30.0F), false));
    mRecyclerView.setAdapter(adapter);
    mRecyclerView.setNestedScrollingEnabled(false);

    mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
      @Override
      public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The qualified this reaches the fragment's adapter field, which the callback parameter of
        // the same name shadows.
        Book book = (Book) AiRecommendDialogFragment.this.adapter.getData().get(position);
        ReaderActivity.start(requireContext(), book.id);
      }
    });

    subscribeEvents();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.stop();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // clear rather than dispose, so the container can accept new subscriptions if the view is
    // created again.
    disposables.clear();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Done in onResume, once the dialog window exists, to center it at full width and content
    // height.
    Window window = getDialog().getWindow();
    window.setGravity(Gravity.CENTER);
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Holds the whole loaded list in mData but reports at most three items, so only the first three
   * are shown.
   */
  private class RecommendAdapter extends BaseQuickAdapter {
    public RecommendAdapter() {
      super(R.layout.store_item_book_1, new ArrayList<Book>());
    }

    void shuffle() {
      // Reorders the whole list, not just the visible three, so a change can bring hidden books
      // into view.
      Collections.shuffle(mData);
      notifyDataSetChanged();
    }

    protected void bindItem(BaseViewHolder helper, Book item) {
      helper.setText(R.id.store_item_book_name, item.name);
      ImageView cover = helper.getView(R.id.store_item_book_cover);
      ImageLoader.with(requireContext()).load(item.cover)
          .placeholder(R.drawable.default_cover)
          .into(cover);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
      bindItem(helper, (Book) item);
    }

    @Override
    public int getItemCount() {
      return Math.min(mData.size(), 3);
    }
  }

  private class RecommendPresenter {

    CompositeDisposable disposables = new CompositeDisposable();

    private DataRepository repository;

    /**
     * Keeps the latest book list and replays it to each new subscriber.
     */
    io.reactivex.subjects.BehaviorSubject<List<Book>> booksSubject = io.reactivex.subjects.BehaviorSubject.create();

    public RecommendPresenter(DataRepository repository) {
      this.repository = repository;
    }

    void refresh() {
      loadBooks();
    }

    /**
     * Example: with list A,B,C,D,E and A,B,C selected, the bookshelf gets A,B,C and the liked
     * books become D,E; removeAll matches by equals.
     */
    public void addSelectedBooks(List<Book> selected) {
      repository.saveBookshelf(selected);
      List<Book> left = new ArrayList(adapter.getData());
      left.removeAll(selected);
      repository.saveLikedBooks(left);
    }

    void stop() {
      disposables.clear();
    }

    /**
     * Each list from getLikedBooks is forwarded to booksSubject.
     */
    void loadBooks() {
      // After forwarding a list it clears the presenter's container, disposing any subscription
      // already held there.
      Disposable subscription = repository.getLikedBooks()
          .doOnNext(books -> {
            booksSubject.onNext(books);
            disposables.clear();
          })
          .subscribe();
      disposables.addAll(subscription);
    }
  }
}
