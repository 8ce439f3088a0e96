// Replacement for uCrop's crop screen (image cropping library, not served by any registry): crops
// the source image around its centre to the asked aspect ratio, scales it down to the asked
// maximum size, writes it to the destination Uri in the asked format and quality, and returns
// RESULT_OK with that Uri (RESULT_ERROR with the exception on failure). There is no manual
// adjustment of the crop frame.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getStringExtra(UCrop.EXTRA_TITLE) != null) setTitle(intent.getStringExtra(UCrop.EXTRA_TITLE));
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(intent, intent.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI), output);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Intent intent, Uri input, Uri output) throws IOException {
        int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_X, 0);
        int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_Y, 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(input)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (maxX > 0 && maxY > 0 && options.outWidth / (options.inSampleSize * 2) >= maxX
                && options.outHeight / (options.inSampleSize * 2) >= maxY) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = open(input)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) throw new IOException("cannot decode " + input);

        int width = bitmap.getWidth(), height = bitmap.getHeight();
        float ax = intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0), ay = intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0);
        if (ax > 0 && ay > 0) {
            if (width * ay > height * ax) {
                width = Math.max(1, Math.round(height * ax / ay));
            } else {
                height = Math.max(1, Math.round(width * ay / ax));
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            float scale = Math.min(maxX / (float) width, maxY / (float) height);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }

        String format = intent.getStringExtra(UCrop.EXTRA_FORMAT);
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(new File(output.getPath()))
                : getContentResolver().openOutputStream(output)) {
            bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
                    intent.getIntExtra(UCrop.EXTRA_QUALITY, 90), out);
        }
    }

    private InputStream open(Uri uri) throws IOException {
        return "file".equals(uri.getScheme()) ? new FileInputStream(new File(uri.getPath())) : getContentResolver().openInputStream(uri);
    }
}
