/*
 * Sets the contract for page-turn effects: subclasses draw the current page and an optional next
 * page for a touch position, and report a shadow width.
 */
package com.evbetor.iapp.ui.reader.reader.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public abstract class PageAnimation {

    public abstract int getShadowWidth();

    public abstract void drawPage(Canvas canvas, Bitmap currentBitmap, Bitmap nextBitmap, float touchX,
                                  float touchY, boolean reverse);
}
