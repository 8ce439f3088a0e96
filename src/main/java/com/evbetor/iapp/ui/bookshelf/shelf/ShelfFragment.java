package com.evbetor.iapp.ui.bookshelf.shelf;

import com.evbetor.iapp.ui.bookshelf.BookshelfFragment;

/**
 * The shelf page under the name the bookshelf pager uses; the page itself is BookshelfFragment.
 */
public class ShelfFragment extends BookshelfFragment {

    public static ShelfFragment newInstance() {
        return new ShelfFragment();
    }
}
