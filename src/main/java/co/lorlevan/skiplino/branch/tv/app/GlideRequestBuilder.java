package co.lorlevan.skiplino.branch.tv.app;

import android.content.Context;

import app.image.k_2;
import app.image.l_2;

/**
 * Adds named shortcuts that replace the options held in field g. Every override returns this so
 * chains keep the subclass type.
 */
public class GlideRequestBuilder<TranscodeType> extends k_2<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders are created through GlideRequests.e.
     */
    GlideRequestBuilder(f.a.a.e_2 glide, l_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> s(Object o) {
        super.s(o);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> t(String s) {
        super.t(s);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> overrideSize(int width) {
        // The current options are reused when they are already GlideRequestOptions. Otherwise g is
        // passed to d on a fresh instance. Either way the result is written back to g.
        g = (this.j() instanceof GlideRequestOptions ? (GlideRequestOptions) this.j() : new GlideRequestOptions().d(g)).overrideSize(width);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setPlaceholder(int resourceId) {
        // Same reuse-or-wrap rule as overrideSize, applying f0 with the given resource.
        g = (this.j() instanceof GlideRequestOptions ? (GlideRequestOptions) this.j() : new GlideRequestOptions().d(g)).f0(resourceId);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyPlaceholder() {
        g = (this.j() instanceof GlideRequestOptions ? (GlideRequestOptions) this.j() : new GlideRequestOptions().d(g)).applyPlaceholder();
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> d(f.a.a.t.e_2 requestOptions) {
        super.d(requestOptions);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    public GlideRequestBuilder<TranscodeType> setErrorResource(int resourceId) {
        // Same reuse-or-wrap rule, applying s with the given resource.
        g = (this.j() instanceof GlideRequestOptions ? (GlideRequestOptions) this.j() : new GlideRequestOptions().d(g)).s(resourceId);
        return this;
    }
}
