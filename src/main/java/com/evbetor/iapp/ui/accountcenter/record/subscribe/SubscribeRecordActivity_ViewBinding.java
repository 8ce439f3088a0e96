/*
 * Looks up the activity's toolbar, stores it in mToolbar, and clears that field again on unbind.
 */
package com.evbetor.iapp.ui.accountcenter.record.subscribe;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;

public class SubscribeRecordActivity_ViewBinding implements Unbinder {
    private SubscribeRecordActivity target;

    public SubscribeRecordActivity_ViewBinding(SubscribeRecordActivity target) {
        // Uses the window's decor view as the search root, so the content view must be set first.
        this(target, target.getWindow().getDecorView());
    }

    public SubscribeRecordActivity_ViewBinding(SubscribeRecordActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        SubscribeRecordActivity target = this.target;
        // A second unbind throws, because the first one clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
    }
}
