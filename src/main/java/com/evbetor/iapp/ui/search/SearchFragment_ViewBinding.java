/*
 * Binds SearchFragment's result list and status view from the given root, and clears them in
 * unbind.
 */
package com.evbetor.iapp.ui.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;
import com.evbetor.iapp.widget.StateView;

public class SearchFragment_ViewBinding implements Unbinder {
    private SearchFragment target;

    /**
     * Takes only an explicit source view; SearchFragment passes its inflated root.
     */
    public SearchFragment_ViewBinding(SearchFragment target, View source) {
        this.target = target;

        // Throws if either view is missing from the root or has the wrong type.
        target.mSearchList = Utils.findRequiredViewAsType(source, R.id.search_result_list, "field 'mSearchList'", RecyclerView.class);
        target.mStatusLayout = Utils.findRequiredViewAsType(source, R.id.search_result_status, "field 'mStatusLayout'", StateView.class);
    }

    @Override
    public void unbind() {
        SearchFragment target = this.target;
        // A second unbind throws, because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchList = null;
        target.mStatusLayout = null;
    }
}
