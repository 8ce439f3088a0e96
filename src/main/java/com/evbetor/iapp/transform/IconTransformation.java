/*
 * A Glide bitmap transformation that redraws its input through a zero-saturation colour matrix,
 * giving a grey copy the size of the source. It has no settings, so every instance counts as the
 * same to Glide's memory and disk caches: equals, hashCode and the disk key all come from the
 * class alone.
 */
package com.evbetor.iapp.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Draws an icon in grey: the bookshelf's sign-in icon until the user has signed in today.
 */
public class IconTransformation extends BitmapTransformation {

    /**
     * Disk cache key bytes, encoded with the charset inherited from Glide's Key. It has to change
     * together with equals and hashCode, or cached grey icons could be mixed up with other
     * results.
     */
    private static final byte[] ID = IconTransformation.class.getName().getBytes(CHARSET);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The copy takes the source's size rather than outWidth and outHeight, so drawing at 0,0
        // covers it pixel for pixel.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IconTransformation;
    }

    @Override
    public int hashCode() {
        return IconTransformation.class.getName().hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID);
    }
}
