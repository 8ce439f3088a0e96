// Replacement for the vcokey component library's generated Glide request manager (not served by
// any registry): starts Drawable loads on a Glide 4.8 RequestManager, optionally without caches.
package vcokey.io.component.graphic;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests {
    private final RequestManager manager;
    private final RequestOptions options;

    GlideRequests(RequestManager manager, RequestOptions options) {
        this.manager = manager;
        this.options = options;
    }

    /** Loads that neither read nor write the memory and disk caches (a changed file at one path). */
    public GlideRequests noCache() {
        return new GlideRequests(manager, new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
    }

    public GlideRequest<Drawable> load(Object model) {
        GlideRequest<Drawable> request = new GlideRequest<>(Drawable.class, manager.asDrawable()).load(model);
        return options == null ? request : request.apply(options);
    }
}
