/*
 * Glide request listener bound to one media item and image URL that reports back to an
 * ArtworkLoader. On failure it logs the URL through CallbackHandler.logError and hands the item to
 * the loader's onArtworkFailed. On success it marks the loader's current ContentState as
 * artworkLoaded. Both callbacks return false, so Glide still runs its target.
 */
package app.info.action;

import artwork.ArtworkLoader;

import content.ContentState;

import watch.kino.api2.PlaybackSettings;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.ui.CallbackHandler;

import watch.kino.model.MediaItem3;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Listener for the artwork load of a media item.
 */
public final class MediaLoadListener implements RequestListener<Drawable> {
    public final ArtworkLoader presenter;
    public final String imageUrl;
    public final MediaItem3 item;

    public MediaLoadListener(ArtworkLoader presenter, String imageUrl, MediaItem3 item) {
        this.presenter = presenter;
        this.imageUrl = imageUrl;
        this.item = item;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        Object[] args = {imageUrl};
        CallbackHandler.logError(args);
        presenter.onArtworkFailed(item);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        ContentState state = (ContentState) ((PlaybackSettings) presenter.settings).content;
        // A null content state is skipped. Once the flag is set, ImageTarget's kind-0 path stops
        // before building a backdrop.
        if (state != null) state.artworkLoaded = true;
        return false;
    }

}
