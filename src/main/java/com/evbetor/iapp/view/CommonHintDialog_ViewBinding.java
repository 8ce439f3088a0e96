/*
 * Binding that fills the dialog's two button views, tip image and tip text from a root view, and
 * nulls them again on unbind.
 */
package com.evbetor.iapp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;

public class CommonHintDialog_ViewBinding implements Unbinder {
    private CommonHintDialog target;

    /**
     * With no root view given, binds against the dialog window's decor view.
     */
    public CommonHintDialog_ViewBinding(CommonHintDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public CommonHintDialog_ViewBinding(CommonHintDialog target, View source) {
        this.target = target;

        // Each lookup throws when its id is missing or the found view is not of the stated class.
        target.mNegativeButton = Utils.findRequiredViewAsType(source, R.id.dialog_common_button_negative, "field 'mNegativeButton'", TextView.class);
        target.mPostiveButton = Utils.findRequiredViewAsType(source, R.id.dialog_common_button_positive, "field 'mPostiveButton'", TextView.class);
        target.mTipImageView = Utils.findRequiredViewAsType(source, R.id.dialog_common_tip_img, "field 'mTipImageView'", ImageView.class);
        target.mTipTextView = Utils.findRequiredViewAsType(source, R.id.dialog_common_tip_text, "field 'mTipTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        CommonHintDialog target = this.target;
        // A second call throws, since the first sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNegativeButton = null;
        target.mPostiveButton = null;
        target.mTipImageView = null;
        target.mTipTextView = null;
    }
}
