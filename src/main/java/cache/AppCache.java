/*
 * One class with two roles. The shared instance from getInstance holds two LruCaches, of 50 and 20
 * entries. Instances made with the four-argument constructor have null caches and act as
 * callbacks, where kind picks the branch in onConfirmed and onResponse. Each kind must come with
 * the owner and item types that its branch casts to.
 */
package cache;

import android.util.LruCache;

import app.util.DialogCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.App;
import watch.kino.activity.EpisodeActivity;
import watch.kino.activity.ISeeActivity;
import watch.kino.activity.InfoActivity;
import watch.kino.activity.VideoActivity;
import app.listeners.SubscribeCallback;
import app.logging.LogHolder;
import watch.kino.model.MediaItem3;
import watch.kino.model.MediaItem4;
import watch.kino.model.Video;
import watch.kino.model.WatchStatusResponse;
import watch.kino.model.WatchingFlagResponse;

/**
 * The shared instance holds the in-memory caches: item details (lruCache) and the comments of an
 * item (cache), both by item id. Other instances are callbacks picked by kind:
 * kind 13 marks an episode watched once the server confirms it (EpisodeActivity);
 * kind 14 is the subscribe/unsubscribe confirmation of a series on the Info screen.
 */
public final class AppCache implements DialogCallback, Callback<WatchStatusResponse> {

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static AppCache instance;

    /**
     * Read only by onConfirmed and onResponse. It is 0 on the shared instance.
     */
    public final int kind;
    public final Object owner;
    public final Object item;
    /**
     * LruCache counts entries unless sizeOf is overridden, so this holds 50 objects. It is null on
     * callback instances.
     */
    public final LruCache<Integer, Object> lruCache;
    /**
     * Holds 20 entries on the shared instance and is null on callback instances. Use the caches
     * only through getInstance.
     */
    public final LruCache<Integer, Object> cache;
    public Object artworkLoader;

    /**
     * Callback constructor: the boolean is ignored and both caches stay null.
     */
    public AppCache(int kind, Object owner, Object item, boolean unused) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.lruCache = null;
        this.cache = null;
    }

    private AppCache() {
        this.kind = 0;
        this.owner = null;
        this.item = null;
        this.lruCache = new LruCache<>(50);
        this.cache = new LruCache<>(20);
    }

    /**
     * Synchronized so that two threads racing on first use cannot build two instances with
     * separate caches.
     */
    public static synchronized AppCache getInstance() {
        if (instance == null) instance = new AppCache();
        return instance;
    }

    /**
     * Same result as getInstance.
     */
    public static AppCache instance() {
        return getInstance();
    }

    /**
     * Kind 14: the change of subscription was confirmed. Kind 16: ISeeActivity's removal of an
     * item from the watch list was confirmed; the list reloads once the server has it.
     */
    @Override
    public void onConfirmed() {
        if (kind == 16) {
            ISeeActivity iSeeActivity = (ISeeActivity) owner;
            App.getApiService().toggleSubscribed(((MediaItem3) item).getId()).enqueue(new Callback<WatchingFlagResponse>() {
                @Override
                public void onResponse(Call<WatchingFlagResponse> call, Response<WatchingFlagResponse> response) {
                    // The reload is skipped on failure and when the activity is finishing. It
                    // reuses the history's current type filter, so the list keeps its filter.
                    if (response.isSuccessful() && !iSeeActivity.isFinishing()) {
                        iSeeActivity.loadHistory(iSeeActivity.history.getTypeFilter());
                    }
                }

                @Override
                public void onFailure(Call<WatchingFlagResponse> call, Throwable t) {
                    LogHolder.logError(t.toString());
                }
            });
            return;
        }
        // Every kind other than 16 reaches here, so the owner must be an InfoActivity and the item
        // a MediaItem3, or the casts throw ClassCastException.
        InfoActivity activity = (InfoActivity) owner;
        MediaItem3 media = (MediaItem3) item;
        App.getApiService().toggleSubscribed(media.getId())
                .enqueue(new SubscribeCallback(activity, System.currentTimeMillis(), media));
    }

    /**
     * Cancelling does nothing, and no request is sent.
     */
    @Override
    public void onCancelled() {
    }

    /**
     * Kind 13: the episode is shown as watched once the server has stored it (EpisodeActivity);
     * kind 17 does the same for a video of VideoActivity.
     */
    @Override
    public void onResponse(Call<WatchStatusResponse> call, Response<WatchStatusResponse> response) {
        if (kind == 17) {
            VideoActivity videoActivity = (VideoActivity) owner;
            WatchStatusResponse status = response.body();
            // Nothing changes unless the server accepted, returned a body, and the screen is still
            // open.
            if (!response.isSuccessful() || status == null || videoActivity.isFinishing()) return;
            ((Video) item).setWatched(status.getWatched());
            if (videoActivity.adapter != null) videoActivity.adapter.notifyDataSetChanged();
            return;
        }
        // Every kind other than 17 lands here and assumes an EpisodeActivity owner with a
        // MediaItem4 item.
        EpisodeActivity activity = (EpisodeActivity) owner;
        WatchStatusResponse body = response.body();
        if (!response.isSuccessful() || body == null || activity.isFinishing()) return;
        ((MediaItem4) item).setWatched(body.getWatched());
        // The watched flag is taken from the server's reply, not from what was asked. The adapter
        // may still be null, in which case only the model changes.
        if (activity.episodeAdapter != null) activity.episodeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Call<WatchStatusResponse> call, Throwable t) {
        // Failures are only logged, and the watched flag stays as it was.
        LogHolder.logError(t.toString());
    }
}
