/*
 * Narrows the return type of Glide's RequestOptions so that chained option calls keep yielding
 * GlideRequestOptions. Each override delegates to the base method and casts its result back.
 * applyPlaceholder adds the rounded placeholder preset from PlaceholderHelper. GlideRequests wraps
 * any plain options it stores in this class, so option chains on those managers can reach the
 * extra shortcuts.
 */
package co.lorlevan.skiplino.branch.tv.app;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    @Override
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        // The cast holds because the base method returns either this object or a copy made by
        // clone, and clone keeps the runtime class; the same reasoning backs every cast in this
        // class.
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    public final GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    public final GlideRequestOptions lock() {
        // lock changes this object itself rather than a copy, so this is returned without a cast.
        super.lock();
        return this;
    }

    @Override
    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    /**
     * Gives override(int) a readable name. It takes a single size argument.
     */
    public final GlideRequestOptions overrideSize(int size) {
        // Passes one size to override(int), which Glide uses for both width and height; for
        // example overrideSize(200) requests 200 by 200 pixels.
        return (GlideRequestOptions) super.override(size);
    }

    @Override
    public final GlideRequestOptions override(int width, int height) {
        // Two-argument form, for targets whose width and height differ.
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public final GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public final GlideRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public final <T> GlideRequestOptions set(com.bumptech.glide.load.Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public final GlideRequestOptions signature(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    public final GlideRequestOptions sizeMultiplier(float multiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public final GlideRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    public GlideRequestOptions applyPlaceholder() {
        // Unlike the overrides this method is not final and adds a preset: the helper chains
        // centerInside, circleCrop and the rounded placeholder, and its result comes back typed as
        // the base options class, hence the cast.
        return (GlideRequestOptions) PlaceholderHelper.applyRoundedPlaceholder(this);
    }

    @Override
    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    public final GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    public final GlideRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // apply copies the values set on the other options into this one;
        // GlideRequests.setRequestOptions relies on this to turn plain options into a new
        // GlideRequestOptions.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    public final GlideRequestOptions clone() {
        // Returns a separate copy, so later changes to it leave this object alone.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public final GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }
}
