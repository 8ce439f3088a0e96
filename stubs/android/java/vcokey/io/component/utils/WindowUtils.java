// Replacement for the vcokey component library's WindowUtils (not served by any registry):
// lets the window draw the status bar in the theme's colorPrimaryDark.
package vcokey.io.component.utils;

import android.content.res.TypedArray;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {
    private WindowUtils() {
    }

    public static void setup(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        TypedArray a = window.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
        window.setStatusBarColor(a.getColor(0, window.getStatusBarColor()));
        a.recycle();
    }
}
