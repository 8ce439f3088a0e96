/*
 * Lists the shelf books one per row with a checkbox, keeps track of which book ids are ticked, and
 * deletes the ticked ones. The ids live in the selected set, which both the row binder and the tap
 * handler read. A tap flips the book's id, rebinds that row, and enables the delete button only
 * while something is ticked. The list refills from the repository's local books stream, and once a
 * delete finishes BookDeleter calls onDeleted, which empties the selection.
 */
package com.evbetor.iapp.ui.bookshelf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.Book;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import vcokey.io.component.graphic.ImageLoader;

/**
 * The shelf books, a tap selecting or unselecting one; "delete" takes the selected books off the
 * shelf through BookDeleter, and the list follows the shelf.
 */
public class BookshelfManagerFragment extends Fragment implements BookDeleter.OnDeleteListener {

    /**
     * Holds book ids, not positions, so a ticked book stays ticked when the list reloads and rows
     * shift.
     */
    private final Set<Integer> selected = new HashSet<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private BookDeleter deleter;
    private View deleteView;

    private final BaseQuickAdapter<Book, BaseViewHolder> adapter =
            new BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_shelf_manager, new ArrayList<>()) {
                @Override
                protected void convert(BaseViewHolder helper, Book item) {
                    helper.setText(R.id.book_item_name, item.name);
                    ((CheckBox) helper.getView(R.id.bookshelf_manager_check)).setChecked(selected.contains(item.id));
                    ImageLoader.with(mContext).load(item.cover)
                            .placeholder(R.drawable.default_cover)
                            .into((ImageView) helper.getView(R.id.book_item_cover));
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookshelf_manager_frag, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar.setNavigationOnClickListener(v -> requireActivity().finish());

        deleteView = view.findViewById(R.id.bookshelf_manager_delete);
        // A copy of the set is passed, so later taps, or onDeleted clearing the set, don't change
        // the ids being deleted.
        deleteView.setOnClickListener(v -> deleter.deleteBooks(new ArrayList<>(selected)));

        RecyclerView list = view.findViewById(R.id.bookshelf_manager_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseAdapter, View itemView, int position) {
                int bookId = adapter.getData().get(position).id;
                // remove returns false when the id wasn't there, so one call both unticks a ticked
                // book and shows when to tick it instead.
                if (!selected.remove(bookId)) {
                    selected.add(bookId);
                }
                adapter.notifyItemChanged(position);
                deleteView.setEnabled(!selected.isEmpty());
            }
        });

        DataRepository repository = RepositoryProvider.getInstance(getContext());
        // The click listener above reads deleter only at tap time, so creating it here, after that
        // listener, is enough.
        deleter = new BookDeleter(repository, this);
        disposables.add(repository.getLocalBooks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setNewData));
        return view;
    }

    @Override
    public void onDeleted() {
        selected.clear();
        // Disabled because the selection is now empty, the same rule the tap handler applies.
        deleteView.setEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        deleter.dispose();
    }
}
