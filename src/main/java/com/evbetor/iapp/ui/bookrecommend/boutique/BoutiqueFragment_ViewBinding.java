package com.evbetor.iapp.ui.bookrecommend.boutique;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.b;

import com.evbetor.iapp.R;
import com.evbetor.iapp.widget.ScrollChildSwipeRefreshLayout;
import com.evbetor.iapp.widget.StateView;

/**
 * Fills the three bound fields of BoutiqueFragment from the inflated view.
 */
public class BoutiqueFragment_ViewBinding implements Unbinder {
    private BoutiqueFragment target;

    public BoutiqueFragment_ViewBinding(BoutiqueFragment target, View source) {
        this.target = target;

        // Each lookup uses the id from the @BindView on the matching field. The quoted text names
        // that field.
        target.mViewRefresh = b.b(source, R.id.boutique_list_refresh, "field 'mViewRefresh'", ScrollChildSwipeRefreshLayout.class);
        target.mViewList = b.b(source, R.id.boutique_list_view, "field 'mViewList'", RecyclerView.class);
        target.mViewStatus = b.b(source, R.id.boutique_list_status, "field 'mViewStatus'", StateView.class);
    }

}
