/*
 * Draws a cover-style turn: the current page stays fixed at canvas-width scale while the next page
 * slides in from the left with its right edge at touchX. When reverse is set, a gradient strip
 * getShadowWidth pixels wide is painted just right of that edge.
 */
package com.evbetor.iapp.ui.reader.reader.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;

public class ShadowPageAnimation extends PageAnimation {
    private int[] shadowColors = new int[]{0x4a000000, 0x19000000, 0x00000000};
    private Matrix matrix;
    private GradientDrawable shadowDrawable;

    public ShadowPageAnimation() {
        this.matrix = new Matrix();
        this.shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowDrawable.setGradientCenter(0.0f, 5f);
    }

    @Override
    public int getShadowWidth() {
        return 30;
    }

    @Override
    public void drawPage(Canvas canvas, Bitmap currentBitmap, Bitmap nextBitmap, float touchX, float touchY, boolean reverse) {
        float scale = (canvas.getWidth() * 1.0f) / currentBitmap.getScaledWidth(canvas);
        matrix.reset();
        matrix.postScale(scale, scale);
        canvas.drawBitmap(currentBitmap, matrix, null);
        if (nextBitmap != null) {
            // The matrix still holds the scale, so only the offset is added. For example, touchX
            // 400 on a 1080 canvas puts the next page at -680 to 400.
            matrix.postTranslate(touchX - canvas.getWidth(), 0.0f);
            canvas.drawBitmap(nextBitmap, matrix, null);
        }
        if (reverse) {
            // save and restore keep this translate from affecting later drawing on the same
            // canvas.
            canvas.save();
            canvas.translate(touchX, 0);
            shadowDrawable.setBounds(0, 0, getShadowWidth(), canvas.getHeight());
            shadowDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
