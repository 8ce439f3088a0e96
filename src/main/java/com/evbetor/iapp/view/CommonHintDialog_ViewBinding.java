package com.evbetor.iapp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.b;

import com.evbetor.iapp.R;

public class CommonHintDialog_ViewBinding implements Unbinder {
    private CommonHintDialog target;

    /**
     * Uses the dialog window's decor view as the root for finding the bound views.
     */
    public CommonHintDialog_ViewBinding(CommonHintDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public CommonHintDialog_ViewBinding(CommonHintDialog target, View source) {
        this.target = target;

        target.mNegativeButton = b.b(source, R.id.dialog_common_button_negative, "field 'mNegativeButton'", TextView.class);
        target.mPostiveButton = b.b(source, R.id.dialog_common_button_positive, "field 'mPostiveButton'", TextView.class);
        target.mTipImageView = b.b(source, R.id.dialog_common_tip_img, "field 'mTipImageView'", ImageView.class);
        target.mTipTextView = b.b(source, R.id.dialog_common_tip_text, "field 'mTipTextView'", TextView.class);
    }
}
