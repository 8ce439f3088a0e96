// Replacement for Boxing's BoxingMediaLoader (bilibili image picker, not served by any registry):
// getInstance().init(loader) sets the thumbnail loader; without one the picker decodes a small
// bitmap itself.
package com.bilibili.boxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BoxingMediaLoader {
    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();
    private IBoxingMediaLoader loader;

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingMediaLoader loader) {
        this.loader = loader;
    }

    void displayThumbnail(ImageView view, String path, int width, int height) {
        if (loader != null) {
            loader.displayThumbnail(view, path, width, height);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        view.setImageBitmap(decode(path, options));
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
