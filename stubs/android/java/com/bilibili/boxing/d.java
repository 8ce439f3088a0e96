// Replacement for Boxing (bilibili image picker, not served by any registry), under the short
// names the caller uses: d.a(config).a(context, pickerActivity).a(fragment, requestCode) starts
// the picker; d.a(resultIntent) reads the picked images back (null when none).
package com.bilibili.boxing;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

public final class d {
    static final String EXTRA_CONFIG = "com.bilibili.boxing.config";
    static final String EXTRA_RESULT = "com.bilibili.boxing.result";

    private final BoxingConfig config;
    private Intent intent;

    private d(BoxingConfig config) {
        this.config = config;
    }

    public static d a(BoxingConfig config) {
        return new d(config);
    }

    /** The picker activity to open: BoxingActivity or a subclass. */
    public d a(Context context, Class<?> activity) {
        intent = new Intent(context, activity).putExtra(EXTRA_CONFIG, config);
        return this;
    }

    public void a(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    public static ArrayList<BaseMedia> a(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT);
        if (paths == null || paths.isEmpty()) return null;
        ArrayList<BaseMedia> media = new ArrayList<>();
        for (String path : paths) media.add(new BaseMedia(path));
        return media;
    }
}
