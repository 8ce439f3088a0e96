// Replacement for the vcokey component library's StatusBarUtils (not served by any registry):
// the status bar height from the system dimension.
package vcokey.io.component.utils;

import android.content.res.Resources;

public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
