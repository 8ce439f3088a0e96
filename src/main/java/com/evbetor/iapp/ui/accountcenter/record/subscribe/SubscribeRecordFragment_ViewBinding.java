/*
 * Looks up the refresh layout, list and StateView under the fragment's inflated view, stores them
 * in its fields, and nulls them again on unbind.
 */
package com.evbetor.iapp.ui.accountcenter.record.subscribe;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;
import com.evbetor.iapp.widget.StateView;

public class SubscribeRecordFragment_ViewBinding implements Unbinder {
    private SubscribeRecordFragment target;

    /**
     * Only a view-based constructor exists, so the fragment must pass its inflated root, as
     * ButterKnife.bind(this, view) does.
     */
    public SubscribeRecordFragment_ViewBinding(SubscribeRecordFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.subscribe_record_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.subscribe_record_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mStatusLayout = Utils.findRequiredViewAsType(source, R.id.subscribe_record_status, "field 'mStatusLayout'", StateView.class);
    }

    @Override
    public void unbind() {
        SubscribeRecordFragment target = this.target;
        // A second unbind throws, since the first one clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mStatusLayout = null;
    }
}
