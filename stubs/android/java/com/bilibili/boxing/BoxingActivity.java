// Replacement for Boxing's picker screen (bilibili image picker, not served by any registry): a
// three-column grid of the device's images (MediaStore, or else the files in the DCIM and
// Pictures folders); tapping one returns it as the result. One image per pick (SINGLE_IMG, the
// mode the caller uses).
package com.bilibili.boxing;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bilibili.boxing.model.config.BoxingConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BoxingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BoxingConfig config = (BoxingConfig) getIntent().getSerializableExtra(Boxing.EXTRA_CONFIG);
        final List<String> images = listImages();
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (config != null && config.getPlaceholderRes() != 0) cell.setImageResource(config.getPlaceholderRes());
                BoxingMediaLoader.getInstance().displayThumbnail(cell, images.get(position), size, size);
                return cell;
            }
        });
        // Each tap returns that one image and closes the screen, whatever the config's mode or max
        // count; Boxing's own picker lets MULTI_IMG return several images, up to the max count.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> picked = new ArrayList<>();
            picked.add(images.get(position));
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Boxing.EXTRA_RESULT, picked));
            finish();
        });
        setContentView(grid);
    }

    private List<String> listImages() {
        List<String> images = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) images.add(cursor.getString(0));
        } catch (SecurityException e) {
            // no storage permission: fall back to the folders below
        }
        if (images.isEmpty()) {
            addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images, 2);
            addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images, 2);
        }
        return images;
    }

    private static void addImages(File dir, List<String> images, int depth) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory() && depth > 1) {
                addImages(file, images, depth - 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                images.add(file.getAbsolutePath());
            }
        }
    }
}
