/*
 * Binds SearchActivity's search field and toolbar by required view lookup, and clears both fields
 * in unbind.
 */
package com.evbetor.iapp.ui.search;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    public SearchActivity_ViewBinding(SearchActivity target) {
        // Searches the window's decor view for the bound views.
        this(target, target.getWindow().getDecorView());
    }

    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        // Throws if either view is missing or not of the expected type.
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mEditText'", EditText.class);
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // Guards against a second unbind, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditText = null;
        target.mToolBar = null;
    }
}
