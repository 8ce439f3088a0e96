/*
 * Adds the status bar height to a header's measured height when the theme's
 * windowTranslucentStatus is true, and otherwise leaves measuring to CoordinatorLayout.
 */
package com.evbetor.iapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import vcokey.io.component.utils.StatusBarUtils;

public class HeaderFitStatusBarBehavior<V extends ViewGroup> extends CoordinatorLayout.Behavior<V> {
    private int statusBarHeight;

    public HeaderFitStatusBarBehavior() {
        super();
    }

    public HeaderFitStatusBarBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // statusBarHeight stays 0 below API 19, or when the theme attribute is false or absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray a =
                    context.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus});
            boolean translucentStatusBar = a.getBoolean(0, false);
            if (translucentStatusBar) {
                statusBarHeight = StatusBarUtils.getStatusBarHeight();
            }
            a.recycle();
        }
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, V child, int parentWidthMeasureSpec,
                              int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Returning false leaves measurement to CoordinatorLayout, as if no behavior were set.
        if (statusBarHeight == 0) {
            return false;
        }
        //先测量高度
        child.measure(parentWidthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(parentHeightMeasureSpec), View.MeasureSpec.UNSPECIFIED));

        //再次测量高度
        child.measure(parentWidthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight() + statusBarHeight, View.MeasureSpec.EXACTLY));

        // Returning true tells CoordinatorLayout the child is already measured. Example: a header
        // that wraps to 56 px, with a 24 px status bar, ends up exactly 80 px tall.
        return true;
    }
}
