/*
 * Draws a vertical slide: both bitmaps scale to the canvas width, the current page moves down by
 * touchY and the next page sits directly above it.
 */
package com.evbetor.iapp.ui.reader.reader.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class VerticalPageAnimation extends PageAnimation {
    private Matrix matrix = new Matrix();

    @Override
    public int getShadowWidth() {
        return 0;
    }

    @Override
    public void drawPage(Canvas canvas, Bitmap currentBitmap, Bitmap nextBitmap, float touchX, float touchY, boolean reverse) {
        float scale = (canvas.getWidth() * 1.0f) / currentBitmap.getScaledWidth(canvas);
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(0, touchY);
        canvas.drawBitmap(currentBitmap, matrix, null);
        if (nextBitmap != null) {
            // This translate adds to the existing offset, so the next page starts at touchY minus
            // the canvas height.
            matrix.postTranslate(0, -canvas.getHeight());
            canvas.drawBitmap(nextBitmap, matrix, null);
        }
    }
}
