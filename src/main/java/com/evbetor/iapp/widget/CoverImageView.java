/*
 * Image view that sizes itself to a 3:4 width-to-height cover shape and skips drawing while its
 * drawable is marked invisible.
 */
package com.evbetor.iapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;

public class CoverImageView extends AppCompatImageView {

    private CharSequence title;

    public CoverImageView(Context context) {
        this(context, null);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Integer division rounded toward negative infinity. For floorDiv(-7, 2), plain division gives
     * -3; the signs differ and -3 * 2 is not -7, so the result becomes -4. For two positive
     * numbers it equals x / y.
     */
    public static int floorDiv(int x, int y) {
        int r = x / y;
        // if the signs are different and modulo not zero, round down
        if ((x ^ y) < 0 && (r * y != x)) {
            r--;
        }
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // An invisible drawable suppresses the whole image draw, and with no drawable nothing
            // is drawn either.
            if (!drawable.isVisible()) {
                return;
            }
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // The height is four thirds of the measured width, floored, whatever the height spec: a
        // width of 300 gives 400, and 100 gives 133.
        int measuredHeight = floorDiv(measuredWidth * 4, 3);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setTitle(CharSequence title) {
        this.title = title;

        TextPaint textblock = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textblock.setColor(Color.BLACK);
        textblock.setTextSize(15f);
    }
}
