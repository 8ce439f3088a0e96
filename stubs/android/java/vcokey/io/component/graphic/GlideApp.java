// Replacement for the vcokey component library's generated GlideApp (not served by any
// registry): the same Glide 4.8 entry as ImageLoader.
package vcokey.io.component.graphic;

import android.content.Context;

public final class GlideApp {
    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        return ImageLoader.with(context);
    }
}
