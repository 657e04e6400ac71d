/*
 * Makes Glide produce DrawableRequestBuilder instances and hold its default options as
 * DrawableRequestOptions, so code that loads through this manager keeps the subclass types.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableRequestManager extends com.bumptech.glide.RequestManager {
    public DrawableRequestManager(com.bumptech.glide.Glide glide, x.g_2 lifecycle, x.m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final void t(A.h_2 options) {
        // Options that are already DrawableRequestOptions are passed through as is. Any other
        // A.h_2 is merged via applyOptions into a new DrawableRequestOptions before being stored.
        if (options instanceof DrawableRequestOptions) {
            super.t(options);
        } else {
            super.t(new DrawableRequestOptions().applyOptions(options));
        }
    }

    @Override
    public final com.bumptech.glide.RequestBuilder b(Class cls) {
        // this.m and this.n go to the builder constructor's Glide and Context parameters.
        return new DrawableRequestBuilder(this.m, this, cls, this.n);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder m() {
        // Fixes the resource class to Drawable, so the returned builder loads Drawables.
        return (DrawableRequestBuilder) b(Drawable.class);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder q(String str) {
        return (DrawableRequestBuilder) super.q(str);
    }

    @Override
    public final com.bumptech.glide.RequestBuilder c() {
        return (DrawableRequestBuilder) super.c();
    }
}
