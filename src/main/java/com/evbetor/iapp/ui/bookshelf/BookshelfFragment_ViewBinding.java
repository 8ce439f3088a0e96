/*
 * Binds six annotated view fields of BookshelfFragment from a root view and clears them in unbind,
 * using the same required-view lookups as the other binding class.
 */
package com.evbetor.iapp.ui.bookshelf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;

public class BookshelfFragment_ViewBinding implements Unbinder {
  private BookshelfFragment target;

  /**
   * A missing id or a view of another type throws from the lookup, naming the field.
   */
  public BookshelfFragment_ViewBinding(BookshelfFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.bookshelf_shelf_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.book_shelf_title, "field 'mTitleView'", TextView.class);
    target.mLatestReadView = Utils.findRequiredView(source, R.id.bookshelf_latest_read, "field 'mLatestReadView'");
    target.mLatestBookView = Utils.findRequiredViewAsType(source, R.id.bookshelf_latest_read_title, "field 'mLatestBookView'", TextView.class);
    target.mDailyTips = Utils.findRequiredViewAsType(source, R.id.bookshelf_daily_tips, "field 'mDailyTips'", TextView.class);
  }

  @Override
  public void unbind() {
    BookshelfFragment target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mTitleView = null;
    target.mLatestReadView = null;
    target.mLatestBookView = null;
    target.mDailyTips = null;
  }
}
