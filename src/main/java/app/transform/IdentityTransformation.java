/*
 * Glide transformation that returns the resource unchanged, shared through one static instance.
 */
package app.transform;

import android.content.Context;

import com.bumptech.glide.load.Transformation;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransformation implements Transformation {
    public static final IdentityTransformation instance = new IdentityTransformation();

    /**
     * Adds nothing to the digest, so applying it does not alter disk cache keys.
     */
    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public final Resource transform(Context glide, Resource resource, int width, int height) {
        return resource;
    }
}
