// Replacement for the vcokey component library's generated Glide request (not served by any
// registry): a Glide 4.8 RequestBuilder whose chain also offers placeholder and override.
package vcokey.io.component.graphic;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<T> extends RequestBuilder<T> {
    GlideRequest(Class<T> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    @Override
    public GlideRequest<T> load(Object model) {
        return (GlideRequest<T>) super.load(model);
    }

    @Override
    public GlideRequest<T> apply(RequestOptions options) {
        return (GlideRequest<T>) super.apply(options);
    }

    @Override
    public GlideRequest<T> transition(TransitionOptions<?, ? super T> options) {
        return (GlideRequest<T>) super.transition(options);
    }

    public GlideRequest<T> placeholder(int resourceId) {
        return apply(new RequestOptions().placeholder(resourceId));
    }

    public GlideRequest<T> override(int width, int height) {
        return apply(new RequestOptions().override(width, height));
    }
}
