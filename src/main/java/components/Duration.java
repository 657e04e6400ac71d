package components;

import java.util.concurrent.Callable;

import app.util.HdrDetector;
import watch.kino.App;

/**
 * Background HDR check of an item's first video (kind 2): probes the playlist, caches the answer
 * in "hdr_cache" under the key, and returns it (null when the playlist had no variants).
 */
public final class Duration implements Callable<Boolean> {

    public final Object owner;
    public final String cacheKey;
    public final String playlistUrl;
    public final int kind;

    public Duration(Object owner, String cacheKey, String playlistUrl, int kind) {
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.playlistUrl = playlistUrl;
        this.kind = kind;
    }

    @Override
    public Boolean call() throws Exception {
        return HdrDetector.probeHdrPlaylist(App.instance, cacheKey, playlistUrl);
    }
}
