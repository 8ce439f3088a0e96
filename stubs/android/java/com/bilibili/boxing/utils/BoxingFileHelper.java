// Replacement for Boxing's BoxingFileHelper (bilibili image picker, not served by any registry):
// getCacheDir(context) is a writable cache folder for crops, or null when there is none.
package com.bilibili.boxing.utils;

import android.content.Context;

import java.io.File;

public final class BoxingFileHelper {
    private BoxingFileHelper() {
    }

    public static String getCacheDir(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "boxing");
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }
}
