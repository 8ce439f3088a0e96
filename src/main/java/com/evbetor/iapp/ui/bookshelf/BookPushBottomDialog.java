/*
 * Shows a list of books in a bottom sheet, three to a row, each with its name and cover. Tapping a
 * book starts the reader on that book's id and closes the sheet. The caller passes the list to
 * show(), which keeps it in a field that onCreateView later hands to the adapter, so show() has to
 * run before the view is built.
 */
package com.evbetor.iapp.ui.bookshelf;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.ui.reader.ReaderActivity;

import java.util.List;

import vcokey.io.component.graphic.ImageLoader;

/**
 * The books the server pushed to the shelf owner, from the bottom of the screen; a book opens the
 * reader.
 */
public class BookPushBottomDialog extends BottomSheetDialogFragment {

    private static final String TAG = "BookPushBottomDialog";

    private List<Book> books;

    /**
     * Shows the books unless a push dialog is already showing.
     */
    public void show(FragmentManager manager, List<Book> books) {
        // A fragment already registered under TAG means a push sheet is up, so a repeated call
        // does nothing and its books are dropped instead of a second sheet being stacked.
        if (manager.findFragmentByTag(TAG) != null) {
            return;
        }
        this.books = books;
        // showNow commits at once, so the TAG check above already sees this sheet on the very next
        // call.
        showNow(manager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_book_push, container, false);
        RecyclerView list = view.findViewById(R.id.book_push_list);
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        list.setAdapter(new BaseQuickAdapter<Book, BaseViewHolder>(R.layout.store_item_book_1, books) {
            @Override
            protected void convert(BaseViewHolder helper, Book item) {
                helper.setText(R.id.store_item_book_name, item.name);
                ImageLoader.with(mContext).load(item.cover)
                        .placeholder(R.drawable.default_cover)
                        .into((ImageView) helper.getView(R.id.store_item_book_cover));
            }
        });
        list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View itemView, int position) {
                // The tapped position indexes books, the same list the adapter shows, so it picks
                // the tapped book.
                ReaderActivity.start(requireContext(), books.get(position).id);
                dismiss();
            }
        });
        return view;
    }
}
