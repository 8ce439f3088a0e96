/*
 * Overrides setPressed so each change of pressed state animates the view's scale over 100 ms. The
 * view shrinks to PRESSED_SCALE, 90% of its size, when pressed and returns to full size when
 * released.
 */
package com.evbetor.iapp.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image that shrinks slightly while it, or the row holding it, is pressed.
 */
public class ScaleImageView extends AppCompatImageView {

    private static final float PRESSED_SCALE = 0.9f;

    public ScaleImageView(Context context) {
        // The shorter constructors chain to the three-argument one, with null attributes and 0 as
        // the default style attribute.
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        float scale = pressed ? PRESSED_SCALE : 1f;
        animate().scaleX(scale).scaleY(scale).setDuration(100);
    }
}
