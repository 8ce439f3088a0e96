// Replacement for Boxing's IBoxingMediaLoader (bilibili image picker, not served by any
// registry): what the app gives the picker to draw thumbnails with.
package com.bilibili.boxing.loader;

import android.widget.ImageView;

public interface IBoxingMediaLoader {
    void displayThumbnail(ImageView img, String absPath, int width, int height);
}
