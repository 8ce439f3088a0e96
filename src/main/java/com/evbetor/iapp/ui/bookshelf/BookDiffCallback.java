/*
 * Tells DiffUtil how two book lists differ: rows are the same item when their ids match, and their
 * contents are the same when the id and every displayed field match.
 */
package com.evbetor.iapp.ui.bookshelf;

import android.support.v7.util.DiffUtil;

import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.util.EqualityUtils;

import java.util.List;

public class BookDiffCallback extends DiffUtil.Callback {

    private List<Book> oldList;
    private List<Book> newList;

    public BookDiffCallback(List<Book> oldList, List<Book> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the id alone, so a book whose title changed is reported as changed rather
        // than removed and inserted.
        return oldList.get(oldItemPosition).id == newList.get(newItemPosition).id;
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Book oldItem = oldList.get(oldItemPosition);
        Book newItem = newList.get(newItemPosition);
        // The non-short-circuit & evaluates every comparison, but the result is still true only
        // when all eight match; adding a shown field to Book means adding it here or its changes
        // are never redrawn.
        return oldItem.id == newItem.id
                & EqualityUtils.isEqual(oldItem.name, newItem.name)
                & EqualityUtils.isEqual(oldItem.lastReadChapterTitle, newItem.lastReadChapterTitle)
                & EqualityUtils.isEqual(oldItem.authorName, newItem.authorName)
                & EqualityUtils.isEqual(oldItem.category, newItem.category)
                & EqualityUtils.isEqual(oldItem.subcategory, newItem.subcategory)
                & oldItem.newUpdate == newItem.newUpdate
                & EqualityUtils.isEqual(oldItem.cover, newItem.cover);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Each changed row gets the same empty-string payload, so a payload-aware bind learns only
        // that something changed, not which field.
        return "";
    }
}
