package feed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Set;

import video.HdrSupport;
import watch.kino.screensaver.ScreensaverService;

/**
 * Loads the clips of the enabled feeds off the main thread and hands them to the screensaver.
 * The feed hosts are not part of this source tree: no feed id is known here, so every enabled id
 * yields no clips and the screensaver keeps retrying (ScreensaverAction kind 2).
 */
public final class FeedLoader implements Runnable {
    public final ScreensaverService service;
    public final Set<String> enabled;
    public final Context context;
    public final Quality quality;
    public final HdrSupport support;
    public final int kind;

    public FeedLoader(ScreensaverService service, Set<String> enabled, Context context, Quality quality,
                      HdrSupport support, int kind) {
        this.service = service;
        this.enabled = enabled;
        this.context = context;
        this.quality = quality;
        this.support = support;
        this.kind = kind;
    }

    @Override
    public void run() {
        ArrayList<FeedItem> items = new ArrayList<>();
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        service.handler.post(() -> {
            service.sources.addAll(items);
            service.advance(1, false);
        });
    }
}
