/*
 * Implements the picker's thumbnail hook by loading the file at absPath through ImageLoader into
 * the given view, resized to the width and height the picker asks for.
 */
package com.evbetor.iapp.util;

import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

import java.io.File;

import vcokey.io.component.graphic.ImageLoader;

/**
 * Draws the image picker's thumbnails with the app's image loader.
 */
public class BoxingImageLoader implements IBoxingMediaLoader {

    @Override
    public void displayThumbnail(ImageView img, String absPath, int width, int height) {
        ImageLoader.with(img.getContext())
                .load(new File(absPath))
                .override(width, height)
                .into(img);
    }
}
