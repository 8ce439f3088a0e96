/*
 * Binds LotteryFragment's four view fields by id and sets them back to null on unbind. If a view
 * is missing or has the wrong type, binding fails with the field's name.
 */
package com.evbetor.iapp.ui.lottery;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;

public class LotteryFragment_ViewBinding implements Unbinder {
    private LotteryFragment target;

    public LotteryFragment_ViewBinding(LotteryFragment target, View source) {
        this.target = target;

        target.mButton = Utils.findRequiredView(source, R.id.lottery_button, "field 'mButton'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.lottery_recommends_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.lottery_status, "field 'mStatusTextView'", TextView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        LotteryFragment target = this.target;
        // Unbinding twice throws, because the first call drops the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the old view tree while the fragment stays alive.
        target.mButton = null;
        target.mRecyclerView = null;
        target.mStatusTextView = null;
        target.mToolbar = null;
    }
}
