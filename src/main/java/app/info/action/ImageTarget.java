/*
 * The kind field is fixed by the constructor used and selects the path in onResourceReady. The
 * target field is cast to ArtworkLoader for kind 0 and to PosterBackdropView for kind 1. Kind 0
 * stops early once the ContentState's artworkLoaded flag is set, which the request listeners in
 * this package do. Results outlive this object: colours go into QualityStat.colorCache and
 * thumbnails into the static sharedPosters list.
 */
package app.info.action;

import artwork.ArtworkLoader;

import content.ContentState;

import watch.kino.api2.PlaybackSettings;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.LruCache;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.util.QualityStat;

import watch.kino.App;
import watch.kino.activity.InfoActivity;
import watch.kino.model.MediaItem3;
import watch.kino.utility.PosterBackdropView;

/**
 * A bitmap target with two uses:
 * 1. kind 0: sets the backdrop of an {@link InfoActivity} through an {@link ArtworkLoader}.
 * 2. kind 1: adds a small copy of a poster to a {@link PosterBackdropView}.
 */
public final class ImageTarget extends CustomTarget<Bitmap> {
    public final Object target; // Shared target (ArtworkLoader or PosterBackdropView)
    public final int kind; // 0 for ArtworkLoader, 1 for PosterBackdropView
    public ImageTarget(PosterBackdropView target) {
        // Kind 1 fixes the size at 240x360; kind 0 uses the CustomTarget defaults.
        super(240, 360);
        this.target = target;
        this.kind = 1;
    }

    public ImageTarget(ArtworkLoader target) {
        super();
        this.target = target;
        this.kind = 0;
    }

    @Override public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (kind == 0)
        {
            Bitmap bitmap = (Bitmap) resource;

            var loader = (ArtworkLoader) target;

            // Each early return leaves the view untouched. That covers a finishing activity, a
            // holder without a backdrop view, and a state that is missing or already marked
            // artworkLoaded.
            if (((InfoActivity) loader.activity).isFinishing())
                return;

            var holder = (DetailViewHolder) loader.holder;
            if (holder.backdrop == null)
                return;

            var state = (ContentState) ((PlaybackSettings) loader.settings).content;
            if (state == null || state.artworkLoaded)
                return;

            var media = (MediaItem3) state.item;
            Integer mediaId = (media != null) ? media.getId() : null;

            // Cache the colours computed from this artwork under the media id
            if (mediaId != null && mediaId > 0 && !bitmap.isRecycled()) {
                LruCache<Integer, float[]> dc = QualityStat.colorCache;
                // An id already cached keeps its first colours. A recycled bitmap or a missing or
                // non-positive id skips caching, and a null result is not stored.
                if (dc.get(mediaId) == null) {
                    float[] dna;
                    if ((dna = QualityStat.computeColors(bitmap)) != null) {
                        dc.put(mediaId, dna);
                    }
                }
            }

            var context = App.instance;
            // Colours are computed afresh from this bitmap for the backdrop, whether or not the
            // step above stored them. A null drawable from buildBackdrop leaves the view as it
            // was.
            var dna = QualityStat.computeColors(bitmap);
            var vignette = QualityStat.buildBackdrop(context, dna);

            if (vignette != null) {
                var view = holder.backdrop;
                var current = view.getDrawable();
                // Only replace an empty view or the loader's default drawable
                if (current == null || current == loader.defaultDrawable()) {
                    // The default check is by identity, so a drawable that only resembles the
                    // default is not replaced. The new backdrop is also kept on the loader.
                    loader.backdropDrawable = vignette;
                    // With no current drawable the first layer is the new backdrop itself, so the
                    // 500 ms transition fades it onto itself. Otherwise the old drawable fades
                    // into the new one.
                    var crossFade = new TransitionDrawable(
                            new Drawable[]{current != null ? current : vignette, vignette});
                    view.setImageDrawable(crossFade);
                    crossFade.startTransition(500);
                }
            }
        } else {
            var bitmap = (Bitmap) resource;
            // 30x45 keeps the 2:3 ratio of the 240x360 request, at one eighth of each side.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 30, 45, true);
            // createScaledBitmap returns the source itself when it already has the requested size,
            // and the RGB_565 copy keeps the stored thumbnail a separate object. A null copy adds
            // nothing.
            if (thumb == bitmap)
                thumb = bitmap.copy(Bitmap.Config.RGB_565, false);
            if (thumb != null) {
                var view = (PosterBackdropView) target;
                view.posters.add(thumb);
                PosterBackdropView.sharedPosters.add(thumb);
                view.invalidate();
            }
        }
    }

    @Override public void onLoadCleared(Drawable placeholder)
    {
        if (kind == 0)
            setPlaceholder(placeholder);
        else
            clearPlaceholder(placeholder);
    }

    private void setPlaceholder(Drawable placeholder) {
    }

    private void clearPlaceholder(Drawable placeholder) {
    }

}
