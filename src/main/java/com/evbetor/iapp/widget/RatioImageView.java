/*
 * Image view whose height is its measured width times a ratio set with setRatio, which requests a
 * new layout; a ratio of 0 or less keeps the normal measurement.
 */
package com.evbetor.iapp.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RatioImageView extends AppCompatImageView {
    private float ratio = 0;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        if (ratio > 0) {
            // The product is truncated: a width of 300 with a ratio of 0.75 gives 225, and with
            // 0.333 gives 99.
            setMeasuredDimension(measuredWidth, (int) (measuredWidth * ratio));
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }
}
