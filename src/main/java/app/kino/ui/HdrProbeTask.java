package app.kino.ui;

import java.util.concurrent.Callable;

import app.util.HdrDetector;
import watch.kino.App;

/**
 * Kind 0: probes an episode's HLS playlist for HDR off the main thread; HdrDetector caches the
 * answer under key.
 */
public final class HdrProbeTask implements Callable<Boolean> {
    public final EpisodeAdapter adapter;
    public final String key;
    public final String url;
    public final int kind;

    public HdrProbeTask(EpisodeAdapter adapter, String key, String url, int kind) {
        this.adapter = adapter;
        this.key = key;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public Boolean call() throws Exception {
        return HdrDetector.probeHdrPlaylist((App) adapter.context.getApplicationContext(), key, url);
    }
}
