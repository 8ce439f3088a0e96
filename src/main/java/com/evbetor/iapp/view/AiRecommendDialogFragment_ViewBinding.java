package com.evbetor.iapp.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.b;

import com.evbetor.iapp.R;

public class AiRecommendDialogFragment_ViewBinding implements Unbinder {
    private AiRecommendDialogFragment target;

    public AiRecommendDialogFragment_ViewBinding(AiRecommendDialogFragment target, View source) {
        this.target = target;

        target.mAddView = b.a(source, R.id.ai_recom_add, "field 'mAddView'");
        target.mChangeView = b.a(source, R.id.ai_recom_change, "field 'mChangeView'");
        // The list is the only field requested with an explicit type, RecyclerView.
        target.mRecyclerView = b.b(source, R.id.ai_recom_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mCloseView = b.a(source, R.id.ai_recom_close, "field 'mCloseView'");
    }
}
