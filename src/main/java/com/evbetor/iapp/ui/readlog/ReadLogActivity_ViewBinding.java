/*
 * Binds ReadLogActivity's toolbar, refresh layout and list fields by looking up required views by
 * id, and clears them again in unbind.
 */
package com.evbetor.iapp.ui.readlog;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;

public class ReadLogActivity_ViewBinding implements Unbinder {
    private ReadLogActivity target;

    public ReadLogActivity_ViewBinding(ReadLogActivity target) {
        // Uses the window's decor view as the root in which to search for the views.
        this(target, target.getWindow().getDecorView());
    }

    public ReadLogActivity_ViewBinding(ReadLogActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view is missing or of the wrong type, naming the
        // field in the message.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.reader_log_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.reader_log_list, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ReadLogActivity target = this.target;
        // A second unbind throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
    }
}
