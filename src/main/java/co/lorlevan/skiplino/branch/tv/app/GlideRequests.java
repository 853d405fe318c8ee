package co.lorlevan.skiplino.branch.tv.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.image.l_2;
import f.a.a.q.h_2;
import f.a.a.q.m_2;

/**
 * Every builder made by e is a GlideRequestBuilder.
 */
public class GlideRequests extends l_2 {
    public GlideRequests(f.a.a.e_2 glide, h_2 lifecycle, m_2 requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public GlideRequests d(f.a.a.t.e_2 options) {
        super.d(options);
        return this;
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> e(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public GlideRequestBuilder<Bitmap> f() {
        // This cast holds only if the superclass creates the builder through e.
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    @Override
    public GlideRequestBuilder<Drawable> g() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    @Override
    public GlideRequestBuilder<Drawable> s(String string) {
        return (GlideRequestBuilder<Drawable>) super.s(string);
    }

    @Override
    protected void v(f.a.a.t.e_2 options) {
        // Options are converted to GlideRequestOptions before storage, so the builder's instanceof
        // checks find that type.
        super.v((options instanceof GlideRequestOptions) ? (GlideRequestOptions) options : new GlideRequestOptions().d(options));
    }
}
