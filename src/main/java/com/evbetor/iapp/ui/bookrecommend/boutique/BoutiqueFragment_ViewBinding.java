/*
 * Binds BoutiqueFragment's refresh layout, list and state view fields to views found by id in the
 * source view, and fails with the field's name if one is missing or of the wrong type. unbind()
 * clears those fields and the target, so the bound fields stay null until a new binding is made.
 */
package com.evbetor.iapp.ui.bookrecommend.boutique;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;
import com.evbetor.iapp.widget.ScrollChildSwipeRefreshLayout;
import com.evbetor.iapp.widget.StateView;

public class BoutiqueFragment_ViewBinding implements Unbinder {
    private BoutiqueFragment target;

    public BoutiqueFragment_ViewBinding(BoutiqueFragment target, View source) {
        this.target = target;

        target.mViewRefresh = Utils.findRequiredViewAsType(source, R.id.boutique_list_refresh, "field 'mViewRefresh'", ScrollChildSwipeRefreshLayout.class);
        target.mViewList = Utils.findRequiredViewAsType(source, R.id.boutique_list_view, "field 'mViewList'", RecyclerView.class);
        target.mViewStatus = Utils.findRequiredViewAsType(source, R.id.boutique_list_status, "field 'mViewStatus'", StateView.class);
    }

    @Override
    public void unbind() {
        BoutiqueFragment target = this.target;
        // The first unbind() nulled target, so a second one throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewRefresh = null;
        target.mViewList = null;
        target.mViewStatus = null;
    }
}
