package com.evbetor.iapp.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the thumbnail of a share, small enough for the share SDKs (WeChat takes at most 32 KB).
 */
public final class ShareImageLoader {
    private static final int SIZE = 120;

    private ShareImageLoader() {
    }

    public static Observable<Bitmap> loadBitmap(Context context, String url) {
        Context app = context.getApplicationContext();
        return Observable.fromCallable(() -> Glide.with(app).asBitmap().load(url).submit(SIZE, SIZE).get())
                .subscribeOn(Schedulers.io());
    }
}
