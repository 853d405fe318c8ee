/*
 * Request manager that hands out GlideRequestBuilder for its loads and keeps its stored options as
 * GlideRequestOptions. Builders come from as, and the narrowed asBitmap, asDrawable and load
 * depend on the base class building through it.
 */
package co.lorlevan.skiplino.branch.tv.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Every builder made by as is a GlideRequestBuilder.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(com.bumptech.glide.Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public GlideRequests applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        super.applyDefaultRequestOptions(options);
        return this;
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passes this manager along with the base class's glide and context fields, so loads
        // started from the builder belong to this manager.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // This cast holds only if the superclass creates the builder through as.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        // Options that are already GlideRequestOptions are kept as given; any other RequestOptions
        // are copied into a new GlideRequestOptions through apply, so the stored options have the
        // narrowed type.
        super.setRequestOptions((options instanceof GlideRequestOptions) ? (GlideRequestOptions) options : new GlideRequestOptions().apply(options));
    }
}
