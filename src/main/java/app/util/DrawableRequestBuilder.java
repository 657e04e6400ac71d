/*
 * Subclasses Glide's RequestBuilder so that every chainable option call returns a
 * DrawableRequestBuilder, which lets callers keep chaining on this type. Almost every override
 * delegates to a superclass method and casts the result. Several overrides route through a
 * different superclass method than their own name: a goes to I_3, clone and e_3 go to K_3, B goes
 * to C, k goes to y, and Q and P both go to R. Only o skips delegation and sets a flag directly.
 * Each cast assumes the superclass returns an instance of this class; any other object would throw
 * ClassCastException.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableRequestBuilder extends com.bumptech.glide.RequestBuilder {

    /**
     * Arguments pass through unchanged. DrawableRequestManager.b is what constructs these
     * builders.
     */
    public DrawableRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder I_3(A.a options) {
        return (DrawableRequestBuilder) super.I_3(options);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder S(com.bumptech.glide.RequestBuilder requestBuilder) {
        return (DrawableRequestBuilder) super.S(requestBuilder);
    }

    /**
     * a deliberately uses the same path as I_3, so merging options through either name behaves
     * identically.
     */
    @Override
    public final A.a a(A.a options) {
        return (DrawableRequestBuilder) super.I_3(options);
    }

    @Override
    public final A.a A() {
        return (DrawableRequestBuilder) super.A();
    }

    @Override
    public final A.a B(i.n_2 transform) {
        // B is C(transform, true), the same call DrawableRequestOptions.B makes.
        return (DrawableRequestBuilder) C(transform, true);
    }

    @Override
    public final A.a y(i.i_2 option, Object value) {
        return (DrawableRequestBuilder) super.y(option, value);
    }

    @Override
    public final A.a z(D.b key) {
        return (DrawableRequestBuilder) super.z(key);
    }

    @Override
    public final A.a h(Class cls) {
        return (DrawableRequestBuilder) super.h(cls);
    }

    @Override
    public final A.a i(k.l_2 strategy) {
        return (DrawableRequestBuilder) super.i(strategy);
    }

    @Override
    public final A.a d() {
        return (DrawableRequestBuilder) super.d();
    }

    @Override
    public final Object clone() {
        // clone, K_3 and e_3 all resolve to super.K_3, so any of the three yields the same kind of
        // result.
        return (DrawableRequestBuilder) super.K_3();
    }

    @Override
    public final com.bumptech.glide.RequestBuilder K_3() {
        return (DrawableRequestBuilder) super.K_3();
    }

    @Override
    public final A.a e_3() {
        return (DrawableRequestBuilder) super.K_3();
    }

    @Override
    public final A.a j() {
        return (DrawableRequestBuilder) super.j();
    }

    @Override
    public final A.a G() {
        return (DrawableRequestBuilder) super.G();
    }

    @Override
    public final A.a q() {
        return (DrawableRequestBuilder) super.q();
    }

    @Override
    public final A.a r() {
        return (DrawableRequestBuilder) super.r();
    }

    @Override
    public final A.a w() {
        return (DrawableRequestBuilder) super.w();
    }

    @Override
    public final A.a o() {
        // This sets the A_3 flag on this builder and returns it, without calling the superclass o.
        this.A_3 = true;
        return this;
    }

    @Override
    public final A.a t(int width, int height) {
        return (DrawableRequestBuilder) super.t(width, height);
    }

    @Override
    public final A.a u(int resourceId) {
        return (DrawableRequestBuilder) super.u(resourceId);
    }

    @Override
    public final A.a v(Drawable drawable) {
        return (DrawableRequestBuilder) super.v(drawable);
    }

    @Override
    public final A.a p() {
        return (DrawableRequestBuilder) super.p();
    }

    @Override
    public final A.a l(int resourceId) {
        return (DrawableRequestBuilder) super.l(resourceId);
    }

    @Override
    public final A.a k(r.m_2 strategy) {
        // Equivalent to y(r.m_2.g, strategy): the strategy is stored as the value of the option
        // r.m_2.g.
        return (DrawableRequestBuilder) y(r.m_2.g, strategy);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder L(com.bumptech.glide.RequestBuilder requestBuilder) {
        return (DrawableRequestBuilder) super.L(requestBuilder);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder Q(String str) {
        // The String overload and the g.d_2 overload both end in R, so both kinds of model load
        // the same way.
        return (DrawableRequestBuilder) R(str);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder P(g.d_2 model) {
        return (DrawableRequestBuilder) R(model);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder T(t.c_2 transition) {
        return (DrawableRequestBuilder) super.T(transition);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder O(A.g_2 listener) {
        return (DrawableRequestBuilder) super.O(listener);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder H(A.g_2 listener) {
        return (DrawableRequestBuilder) super.H(listener);
    }

    @Override
    public final A.a F(i.n_2[] transforms) {
        return (DrawableRequestBuilder) super.F(transforms);
    }
}
