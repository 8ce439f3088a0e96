// Replacement for Boxing (bilibili image picker, not served by any registry):
// Boxing.of(config).withIntent(context, pickerActivity).start(fragment, requestCode) starts the
// picker; Boxing.getResult(resultIntent) reads the picked images back (null when none).
package com.bilibili.boxing;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

public final class Boxing {
    static final String EXTRA_CONFIG = "com.bilibili.boxing.config";
    static final String EXTRA_RESULT = "com.bilibili.boxing.result";

    private final BoxingConfig config;
    private Intent intent;

    private Boxing(BoxingConfig config) {
        this.config = config;
    }

    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    /** The picker activity to open: BoxingActivity or a subclass. */
    public Boxing withIntent(Context context, Class<?> activity) {
        intent = new Intent(context, activity).putExtra(EXTRA_CONFIG, config);
        return this;
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    public static ArrayList<BaseMedia> getResult(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT);
        if (paths == null || paths.isEmpty()) return null;
        ArrayList<BaseMedia> media = new ArrayList<>();
        for (String path : paths) media.add(new BaseMedia(path));
        return media;
    }
}
