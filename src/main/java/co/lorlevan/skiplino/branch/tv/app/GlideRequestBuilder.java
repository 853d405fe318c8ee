package co.lorlevan.skiplino.branch.tv.app;

import android.content.Context;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Adds named shortcuts over the builder's own options. Every override returns this so
 * chains keep the subclass type.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders are created through GlideRequests.as.
     */
    GlideRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object o) {
        super.load(o);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String s) {
        super.load(s);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> overrideSize(int width) {
        // The builder holds its own options, so the size is set on it directly.
        super.override(width);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setPlaceholder(int resourceId) {
        super.placeholder(resourceId);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyPlaceholder() {
        PlaceholderHelper.applyRoundedPlaceholder(this);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        super.apply(requestOptions);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    public GlideRequestBuilder<TranscodeType> setErrorResource(int resourceId) {
        super.error(resourceId);
        return this;
    }
}
