package app.kino.ui;

import java.util.concurrent.Callable;

import app.util.HdrDetector;
import watch.kino.App;

/**
 * Probes an HLS playlist for HDR off the main thread: an episode's (kind 0, EpisodeAdapter) or the
 * Info item's first video (kind 2, InfoScreenController). HdrDetector caches the answer under key
 * in "hdr_cache" and returns it (null when the playlist had no variants).
 */
public final class HdrProbeTask implements Callable<Boolean> {
    public final Object owner;
    public final String key;
    public final String url;
    public final int kind;

    public HdrProbeTask(Object owner, String key, String url, int kind) {
        this.owner = owner;
        this.key = key;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public Boolean call() throws Exception {
        return HdrDetector.probeHdrPlaylist(App.instance, key, url);
    }
}
