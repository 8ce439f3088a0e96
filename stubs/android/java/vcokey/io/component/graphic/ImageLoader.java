// Replacement for the vcokey component library's ImageLoader (not served by any registry): a thin
// entry to Glide 4.8 bound to a context's or a support fragment's lifecycle.
package vcokey.io.component.graphic;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

public final class ImageLoader {
    private ImageLoader() {
    }

    public static GlideRequests with(Context context) {
        return new GlideRequests(Glide.with(context), null);
    }

    public static GlideRequests with(Fragment fragment) {
        return new GlideRequests(Glide.with(fragment), null);
    }
}
