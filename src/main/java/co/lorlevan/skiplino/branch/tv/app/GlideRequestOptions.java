package co.lorlevan.skiplino.branch.tv.app;

import android.graphics.Bitmap;

import f.a.a.p.h_2;
import f.a.a.p.m_2;
import f.a.a.p.o.i_2;
import f.a.a.p.q.c.k_2;

/**
 * Each override only narrows the return type so chains keep GlideRequestOptions. The behaviour is
 * entirely the superclass's.
 */
public final class GlideRequestOptions extends f.a.a.t.e_2 implements Cloneable {
    @Override
    public final GlideRequestOptions l(i_2 strategy) {
        return (GlideRequestOptions) super.l(strategy);
    }

    @Override
    public final GlideRequestOptions n() {
        return (GlideRequestOptions) super.n();
    }

    @Override
    public final GlideRequestOptions o() {
        return (GlideRequestOptions) super.o();
    }

    @Override
    public final GlideRequestOptions r(k_2 strategy) {
        return (GlideRequestOptions) super.r(strategy);
    }

    @Override
    public final GlideRequestOptions s(int resourceId) {
        return (GlideRequestOptions) super.s(resourceId);
    }

    @Override
    public final GlideRequestOptions X() {
        // Returns this rather than the superclass result, so a chain stays on this same instance.
        super.X();
        return (GlideRequestOptions) this;
    }

    @Override
    public final GlideRequestOptions Y() {
        return (GlideRequestOptions) super.Y();
    }

    @Override
    public final GlideRequestOptions Z() {
        return (GlideRequestOptions) super.Z();
    }

    @Override
    public final GlideRequestOptions a0() {
        return (GlideRequestOptions) super.a0();
    }

    /**
     * Gives d0 a readable name. It takes a single size argument.
     */
    public final GlideRequestOptions overrideSize(int size) {
        return (GlideRequestOptions) super.d0(size);
    }

    @Override
    public final GlideRequestOptions e0(int width, int height) {
        return (GlideRequestOptions) super.e0(width, height);
    }

    @Override
    public final GlideRequestOptions f0(int resourceId) {
        return (GlideRequestOptions) super.f0(resourceId);
    }

    @Override
    public final GlideRequestOptions g0(f.a.a.i_2 priority) {
        return (GlideRequestOptions) super.g0(priority);
    }

    @Override
    public final <T> GlideRequestOptions j0(f.a.a.p.i_2<T> option, T value) {
        return (GlideRequestOptions) super.j0(option, value);
    }

    @Override
    public final GlideRequestOptions k0(h_2 key) {
        return (GlideRequestOptions) super.k0(key);
    }

    @Override
    public final GlideRequestOptions m0(float multiplier) {
        return (GlideRequestOptions) super.m0(multiplier);
    }

    @Override
    public final GlideRequestOptions n0(boolean flag) {
        return (GlideRequestOptions) super.n0(flag);
    }

    /**
     * Delegates to PlaceholderHelper. The cast holds only if every call in that chain returns this
     * options type.
     */
    public GlideRequestOptions applyPlaceholder() {
        return (GlideRequestOptions) PlaceholderHelper.applyRoundedPlaceholder(this);
    }

    @Override
    public final GlideRequestOptions o0(m_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.o0(transformation);
    }

    @Override
    public final GlideRequestOptions s0(boolean flag) {
        return (GlideRequestOptions) super.s0(flag);
    }

    @Override
    public final GlideRequestOptions d(f.a.a.t.e_2 options) {
        return (GlideRequestOptions) super.d(options);
    }

    @Override
    public final GlideRequestOptions e() {
        return (GlideRequestOptions) super.e();
    }

    @Override
    public final GlideRequestOptions f() {
        return (GlideRequestOptions) super.f();
    }

    @Override
    public final GlideRequestOptions g() {
        return (GlideRequestOptions) super.g();
    }

    /**
     * The cast holds only while the superclass clone keeps the runtime class.
     */
    @Override
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public final GlideRequestOptions j(Class<?> resourceClass) {
        return (GlideRequestOptions) super.j(resourceClass);
    }
}
