/*
 * Mirrors DrawableRequestBuilder's overrides on the options class, so chained option calls keep
 * returning DrawableRequestOptions. DrawableRequestManager.t relies on applyOptions to turn plain
 * A.h_2 options into this type. As in the builder, each cast requires the superclass call to
 * return an instance of this class.
 */
package app.util;

import android.graphics.drawable.Drawable;

public final class DrawableRequestOptions extends A.h_2 {
    @Override
    public final A.a a(A.a other) {
        return (DrawableRequestOptions) super.a(other);
    }

    @Override
    public final A.a A() {
        return (DrawableRequestOptions) super.A();
    }

    @Override
    public final A.a B(i.n_2 transform) {
        // Calls C with true, matching DrawableRequestBuilder.B.
        return (DrawableRequestOptions) C(transform, true);
    }

    @Override
    public final A.a y(i.i_2 option, Object value) {
        return (DrawableRequestOptions) super.y(option, value);
    }

    @Override
    public final A.a z(D.b key) {
        return (DrawableRequestOptions) super.z(key);
    }

    @Override
    public final A.a h(Class cls) {
        return (DrawableRequestOptions) super.h(cls);
    }

    @Override
    public final A.a i(k.l_2 strategy) {
        return (DrawableRequestOptions) super.i(strategy);
    }

    @Override
    public final A.a b() {
        return (DrawableRequestOptions) super.b();
    }

    @Override
    public final A.a e_3() {
        return (DrawableRequestOptions) super.e_3();
    }

    @Override
    public final A.a G() {
        return (DrawableRequestOptions) super.G();
    }

    @Override
    public final A.a q() {
        return (DrawableRequestOptions) super.q();
    }

    @Override
    public final A.a r() {
        return (DrawableRequestOptions) super.r();
    }

    @Override
    public final A.a w() {
        return (DrawableRequestOptions) super.w();
    }

    @Override
    public final A.a o() {
        // This sets A_3 directly and returns this, with no superclass call.
        this.A_3 = true;
        return this;
    }

    @Override
    public final A.a t(int width, int height) {
        return (DrawableRequestOptions) super.t(width, height);
    }

    @Override
    public final A.a u(int resourceId) {
        return (DrawableRequestOptions) super.u(resourceId);
    }

    @Override
    public final A.a v(Drawable drawable) {
        return (DrawableRequestOptions) super.v(drawable);
    }

    @Override
    public final A.a p() {
        return (DrawableRequestOptions) super.p();
    }

    @Override
    public final A.a l(int resourceId) {
        return (DrawableRequestOptions) super.l(resourceId);
    }

    @Override
    public final A.a k(r.m_2 strategy) {
        // Stores strategy as the value of option r.m_2.g through y.
        return (DrawableRequestOptions) y(r.m_2.g, strategy);
    }

    @Override
    public final Object clone() {
        // clone goes through e_3, so both produce the same result.
        return (DrawableRequestOptions) super.e_3();
    }

    /**
     * Merges options into this instance via super.a and returns it, typed as the subclass.
     */
    public final DrawableRequestOptions applyOptions(A.h_2 options) {
        return (DrawableRequestOptions) super.a(options);
    }
}
