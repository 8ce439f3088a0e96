/*
 * Draws a horizontal slide: both bitmaps are scaled to fill the canvas width, the current page
 * shifts right by touchX and the next page sits just left of it.
 */
package com.evbetor.iapp.ui.reader.reader.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class HorizontalPageAnimation extends PageAnimation {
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
        matrix.postTranslate(touchX, 0);
        canvas.drawBitmap(currentBitmap, matrix, null);
        if (nextBitmap != null) {
            matrix.reset();
            matrix.postScale(scale, scale);
            // With width 1080 and touchX 300, the next page spans -780 to 300 and meets the
            // current page's left edge.
            matrix.postTranslate(touchX - canvas.getWidth(), 0);
            canvas.drawBitmap(nextBitmap, matrix, null);
        }
    }
}
