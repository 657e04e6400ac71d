package app.info.action;

import artwork.ArtworkLoader;

import content.ContentState;

import watch.kino.api2.PlaybackSettings;

import logging.LogHolder;

import listener.LoadListener;

import app.ui.CallbackHandler;

import watch.kino.model.MediaItem3;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Listener for the artwork load of a media item.
 */
public final class MediaLoadListener implements LoadListener {
    public final ArtworkLoader presenter;
    public final String imageUrl;
    public final MediaItem3 item;

    public MediaLoadListener(ArtworkLoader presenter, String imageUrl, MediaItem3 item) {
        this.presenter = presenter;
        this.imageUrl = imageUrl;
        this.item = item;
    }

    @Override
    public void onLoadFailed(GlideException exception) {
        // Runs before instance is read; getClass throws NullPointerException if instance is still
        // null.
        LogHolder.prepare();
        Object[] args = {imageUrl};
        LogHolder.instance.getClass();
        CallbackHandler.logError(args);
        // Runs after the URL is logged; the failure is reported for this item.
        presenter.onArtworkFailed(item);
    }

    @Override
    public void onLoadSucceeded(Object resource) {
        Drawable drawable = (Drawable) resource;
        ContentState state = (ContentState) ((PlaybackSettings) presenter.settings).contentState;
        // Once set, ImageTarget skips any further backdrop update for this state.
        if (state != null) state.artworkLoaded = true;
    }

}
