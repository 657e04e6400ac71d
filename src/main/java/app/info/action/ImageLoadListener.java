/*
 * Glide request listener that marks the current ContentState's artworkLoaded flag once a drawable
 * arrives, and passes failures on. The kind field picks how owner is reached: kind 0 casts owner
 * straight to ArtworkLoader, while any other kind casts it to AppCache and uses that cache's
 * artworkLoader. Both callbacks return false.
 */
package app.info.action;

import artwork.ArtworkLoader;

import content.ContentState;

import watch.kino.api2.PlaybackSettings;

import cache.AppCache;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Load listener for artwork; kind 0 is owned by an {@link ArtworkLoader}, any other kind by an {@link AppCache}.
 */
public final class ImageLoadListener implements RequestListener<Drawable>
{
    public final Object owner;
    public final int kind;

    public ImageLoadListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
    {
        if (kind == 0) {
            Drawable drawable = (Drawable) resource;
            ContentState state = (ContentState) ((PlaybackSettings) ((ArtworkLoader) owner).settings).content;
            // A null content state is skipped. Once the flag is set, ImageTarget's kind-0 path
            // returns early instead of building a backdrop for that state.
            if (state != null) state.artworkLoaded = true;
        } else {
            Drawable drawable = (Drawable) resource;
            ContentState state = (ContentState) ((PlaybackSettings) ((ArtworkLoader) ((AppCache) owner).artworkLoader).settings).content;
            if (state != null) state.artworkLoaded = true;
        }
        // false lets Glide show the resource.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
    {
        if (kind == 0)
            onException(e);
        else
            ((ArtworkLoader) ((AppCache) owner).artworkLoader).onLoadError();
        // Returning false lets Glide go on to run the target's own failure handling.
        return false;
    }

    private void onException(GlideException e)
    {
    }

}
