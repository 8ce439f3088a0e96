/*
 * Binding that assigns the fragment's four view fields from a root view and nulls them on unbind;
 * each lookup throws if its id is missing, or, for the list, if the view is not a RecyclerView.
 */
package com.evbetor.iapp.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;

public class AiRecommendDialogFragment_ViewBinding implements Unbinder {
    private AiRecommendDialogFragment target;

    public AiRecommendDialogFragment_ViewBinding(AiRecommendDialogFragment target, View source) {
        this.target = target;

        target.mAddView = Utils.findRequiredView(source, R.id.ai_recom_add, "field 'mAddView'");
        target.mChangeView = Utils.findRequiredView(source, R.id.ai_recom_change, "field 'mChangeView'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.ai_recom_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mCloseView = Utils.findRequiredView(source, R.id.ai_recom_close, "field 'mCloseView'");
    }

    @Override
    public void unbind() {
        AiRecommendDialogFragment target = this.target;
        // A second unbind throws because the first sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAddView = null;
        target.mChangeView = null;
        target.mRecyclerView = null;
        target.mCloseView = null;
    }
}
