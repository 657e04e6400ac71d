package app.transform;

import com.bumptech.glide.g_2;

import app.transform.Transformation;

import java.security.MessageDigest;

import resource.ImageResource;

/**
 * Shared transformation that returns the resource unchanged. It adds nothing to the disk cache
 * key, so its results share cache entries with untransformed images.
 */
public final class IdentityTransformation implements Transformation {
    public static final IdentityTransformation instance = new IdentityTransformation();

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public final ImageResource transform(g_2 glide, ImageResource resource, int width, int height) {
        return resource;
    }
}
