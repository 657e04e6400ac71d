/*
 * Glide-backed loader for the Info screen's poster and backdrop. Its activity, settings, holder
 * and listener are untyped fields that callers assign and its methods cast. One RequestManager is
 * created lazily per loader, and every request caches to disk with the same options. bindItem and
 * preload use the big poster URL, falling back to medium; bindDetails uses the wide URL; the
 * failure hooks fall back to the small poster or to the placeholder. activity and holder must be
 * assigned before any binding method runs, because each one casts and dereferences them.
 */
package artwork;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.info.action.DetailViewHolder;
import watch.kino.model.MediaItem3;
import watch.kino.model.PosterImages;

/**
 * Loads the Info screen's poster and backdrop. The backdrop starts from the cached colour
 * gradient (placeholder), which the artwork replaces once loaded.
 */
public final class ArtworkLoader {

    public Object activity;
    public Object settings;
    public Object holder;
    public Object listener;
    public Drawable placeholder;
    public Drawable backdropDrawable;
    public RequestManager requestManager;

    /**
     * Created on first use and then reused, so it stays bound to the activity set at that time;
     * assigning a different activity later does not rebind it.
     */
    public RequestManager glide() {
        if (requestManager == null) {
            requestManager = Glide.with((Activity) activity);
        }
        return requestManager;
    }

    public RequestOptions requestOptions() {
        // DiskCacheStrategy.ALL keeps both the downloaded original and the decoded result on disk.
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /** The drawable the backdrop shows until artwork arrives. */
    public Drawable defaultDrawable() {
        return placeholder;
    }

    /** Forgets the previous item's artwork before a new item is shown. */
    public void prepare(MediaItem3 item) {
        // With both cleared, defaultDrawable returns null and onLoadError restores nothing until a
        // new placeholder is assigned.
        placeholder = null;
        backdropDrawable = null;
    }

    /** Shows the item's large poster. */
    public void bindItem(MediaItem3 item) {
        DetailViewHolder views = (DetailViewHolder) holder;
        // A finishing activity gets no new loads, so no Glide request is started for a screen that
        // is closing.
        if (((Activity) activity).isFinishing() || views.poster == null || item == null) return;
        String url = posterUrl(item.getPosters());
        if (!TextUtils.isEmpty(url)) {
            glide().load(url).apply(requestOptions()).into(views.poster);
        }
    }

    /** Shows the item's wide artwork as the backdrop once its details arrived. */
    public void bindDetails(MediaItem3 item) {
        DetailViewHolder views = (DetailViewHolder) holder;
        // item must be non-null here, because it is dereferenced inside the guard itself.
        if (((Activity) activity).isFinishing() || views.backdrop == null || item.getPosters() == null) return;
        String url = item.getPosters().getWideUrl();
        if (!TextUtils.isEmpty(url)) {
            glide().load(url).apply(requestOptions()).into(views.backdrop);
        }
    }

    /** Fetches the item's large poster into Glide's cache ahead of binding. */
    public void preload(MediaItem3 item) {
        // item must be non-null; no view is involved, so holder is not read.
        String url = posterUrl(item.getPosters());
        if (!((Activity) activity).isFinishing() && !TextUtils.isEmpty(url)) {
            // Uses the same options as bindItem, so a later bind of this URL can be served from
            // Glide's caches.
            glide().load(url).apply(requestOptions()).preload();
        }
    }

    /** Shows the poster and the backdrop of an item whose details arrived. */
    public void bind(MediaItem3 item) {
        bindItem(item);
        // Poster first, then backdrop; each checks its own view and returns on its own.
        bindDetails(item);
    }

    /** A failed poster load falls back to the item's small poster. */
    public void onArtworkFailed(MediaItem3 item) {
        DetailViewHolder views = (DetailViewHolder) holder;
        if (((Activity) activity).isFinishing() || views.poster == null || item == null || item.getPosters() == null) return;
        String url = item.getPosters().getSmallUrl();
        if (!TextUtils.isEmpty(url)) {
            glide().load(url).apply(requestOptions()).into(views.poster);
        }
    }

    /** A failed backdrop load leaves the gradient placeholder in place. */
    public void onLoadError() {
        DetailViewHolder views = (DetailViewHolder) holder;
        // The placeholder is restored only when the backdrop shows nothing, so a drawable that is
        // already set is never overwritten.
        if (views.backdrop != null && placeholder != null && views.backdrop.getDrawable() == null) {
            views.backdrop.setImageDrawable(placeholder);
        }
    }

    static String posterUrl(PosterImages posters) {
        if (posters == null) return null;
        // Big wins when present; otherwise the medium URL is returned even when empty or null, and
        // callers test it with TextUtils.isEmpty.
        if (!TextUtils.isEmpty(posters.getBigUrl())) return posters.getBigUrl();
        return posters.getMediumUrl();
    }
}
