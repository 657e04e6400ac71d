/*
 * Resolves the episode list for one show key through three tiers: the shared TvmazeClient memory
 * cache, a file cache under the app's cache directory, then the TVmaze lookup and episode
 * requests. Memory hits are read under the cache's lock. Network results are written back to both
 * caches, and a stale disk entry serves as the fallback when the network path throws. Whatever
 * list results, possibly null, is posted to the main thread together with the request and
 * callback.
 */
package app.network;

import android.content.Context;

import com.google.android.gms.internal.measurement.g1_2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import watch.kino.App;
import watch.kino.api2.DispatchRunnable;
import watch.kino.model.EpisodeList;

/**
 * Загружает список эпизодов TVmaze: сначала кэш в памяти, затем дисковый кэш, затем сеть.
 * Результат отправляется на главный поток.
 */
public final class EpisodeFetchTask implements Runnable {
    public final String key;
    public final CancelableCall request;
    public final int imdbId;
    public final String title;
    public final int year;
    public final androidx.media3.datasource.a callback;

    public EpisodeFetchTask(String key, CancelableCall request, int imdbId, String title, int year,
                            androidx.media3.datasource.a callback) {
        this.key = key;
        this.request = request;
        this.imdbId = imdbId;
        this.title = title;
        this.year = year;
        this.callback = callback;
    }

    @Override
    public void run() {
        String key = this.key;
        CancelableCall request = this.request;
        int imdbId = this.imdbId;
        String title = this.title;
        int year = this.year;
        androidx.media3.datasource.a callback = this.callback;
        BytesLruCache lruCache = TvmazeClient.cache;
        EpisodeList episodeList = null;
        boolean cached;
        synchronized (lruCache) {
            ShowCacheEntry showCacheEntry = (ShowCacheEntry) lruCache.get(key);
            // Expired entries count as misses. An unexpired entry whose show is null still counts
            // as a hit, so a recent empty result skips the disk and network and posts null.
            if (showCacheEntry == null || System.currentTimeMillis() >= showCacheEntry.expiresAt) {
                showCacheEntry = null;
            }
            cached = showCacheEntry != null;
            if (cached) {
                episodeList = showCacheEntry.show;
            }
        }
        // A canceled request skips the disk and network but still reaches the post at the end.
        if (!cached && !request.canceled) {
            Context context = App.instance;
            g1_2 diskCache = null;
            if (context != null) {
                File cacheDir = context.getCacheDir();
                diskCache = cacheDir == null ? null : new g1_2(new File(cacheDir, "metadata"));
            }
            String diskKey = "tvmaze:" + key;
            // Stays null when there is no app context or cache directory, which forces the network
            // path with no stale fallback.
            CachedValue entry = diskCache != null ? diskCache.F0(diskKey) : null;
            if (entry != null && entry.fresh) {
                episodeList = TvmazeClient.parseCached(entry);
                synchronized (lruCache) {
                    lruCache.put(key, new ShowCacheEntry(episodeList));
                }
            } else {
                JsonArray episodes = null;
                try {
                    int showId = TvmazeClient.lookupShowId(request, imdbId, title, year);
                    if (showId > 0) {
                        JsonElement element = TvmazeClient.fetchJson(request, TvmazeClient.buildEpisodesUrl(showId).toString());
                        if (element != null && element.isJsonArray()) {
                            episodes = element.getAsJsonArray();
                            episodeList = new EpisodeList(showId, episodes);
                        }
                    }
                    // Stored even when episodeList is null, which gives a negative entry that
                    // ShowCacheEntry keeps for 10 minutes instead of 60.
                    synchronized (lruCache) {
                        lruCache.put(key, new ShowCacheEntry(episodeList));
                    }
                    if (diskCache != null) {
                        // An empty result goes to disk as a null value with ttlMedium; a found
                        // list goes as a JSON object with id and episodes and ttlShort, the same
                        // shape parseCached reads back.
                        if (episodes == null) {
                            diskCache.O0(diskKey, null, TvmazeClient.ttlMedium, TvmazeClient.ttlLong);
                        } else {
                            JsonObject payload = new JsonObject();
                            payload.addProperty("id", Integer.valueOf(showId));
                            payload.add("episodes", episodes);
                            diskCache.O0(diskKey, payload.toString(), TvmazeClient.ttlShort, TvmazeClient.ttlLong);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // при сбое сети берём устаревшее значение с диска
                    if (entry != null) {
                        // entry here can only be a non-fresh copy, since a fresh one took the
                        // branch above; parseCached yields null for a negative or unparsable copy.
                        episodeList = TvmazeClient.parseCached(entry);
                    }
                }
            }
        }
        TvmazeClient.mainHandler.post(new DispatchRunnable(request, callback, episodeList, 4));
    }
}
