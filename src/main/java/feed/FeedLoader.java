/*
 * Runs on a worker thread. For each enabled feed it fetches the JSON synchronously, keeps one file
 * per clip (filtered by shows, ordered by better) and adds a FeedItem to a local list. Only after
 * every feed is done is that list posted to the service's handler, which appends it to sources and
 * calls advance, so sources is changed only on the handler's thread. The thread's interrupt flag
 * is checked between feeds and before posting, and an interrupted load posts nothing.
 */
package feed;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.logging.DebugLog;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import video.HdrSupport;
import watch.kino.screensaver.ScreensaverService;
import watch.kino.utility.ServerUrls;

/**
 * Loads the clips of the enabled feeds off the main thread and hands them to the screensaver. Each
 * feed is read from its address (ServerUrls.feedUrl):
 * {"clips":[{"title", "files":[{"quality", "codec", "range", "url", "alt"}]}]}, "alt" being the
 * same clip's second take. A clip gives the file this device decodes and shows best at the asked
 * quality. A feed that fails is left out and the others still play; with no clip at all the
 * screensaver loads the feeds again later (ScreensaverAction kind 2).
 */
public final class FeedLoader implements Runnable {
    /**
     * One client shared by all loads, so its connection pool is reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * The index is the rank used by better: SDR 0, HDR10 1, DoVi 2. Any other range gives -1.
     */
    private static final List<String> RANGES = Arrays.asList("SDR", "HDR10", "DoVi");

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
        for (String feed : enabled) {
            // Checked before each request, so an interrupt stops the loop at the next feed. This
            // check does not abort a request that is already running.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            try {
                load(feed, items);
            } catch (IOException | RuntimeException e) {
                DebugLog.logWarning(feed, e);
            }
        }
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        // Posted even when items is empty, in which case advance runs with sources unchanged.
        service.handler.post(() -> {
            service.sources.addAll(items);
            service.advance(1, false);
        });
    }

    private void load(String feed, ArrayList<FeedItem> items) throws IOException {
        Request request = new Request.Builder().url(ServerUrls.feedUrl(feed)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // A non-2xx status becomes an IOException, so run logs it like a network error.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The whole body is read into memory before parsing.
            JsonObject root = JsonParser.parseString(response.body().string()).getAsJsonObject();
            for (JsonElement element : root.getAsJsonArray("clips")) {
                JsonObject clip = element.getAsJsonObject();
                JsonObject best = null;
                for (JsonElement file : clip.getAsJsonArray("files")) {
                    // A file must first be playable on this device; better then compares it with
                    // the current pick.
                    if (shows(file.getAsJsonObject()) && better(file.getAsJsonObject(), best)) {
                        best = file.getAsJsonObject();
                    }
                }
                // A clip with no playable file is left out.
                if (best != null) {
                    // alt and title are optional. A missing url throws, which drops the rest of
                    // this feed.
                    items.add(new FeedItem(best.get("url").getAsString(),
                            best.has("alt") ? best.get("alt").getAsString() : null,
                            clip.has("title") ? clip.get("title").getAsString() : null));
                }
            }
        }
    }

    /** HEVC needs a decoder; HDR10 and Dolby Vision ("DoVi") need a display that shows them. */
    private boolean shows(JsonObject file) {
        // Only "hevc" is gated; any other codec passes this check.
        if ("hevc".equals(file.get("codec").getAsString()) && !support.hevc) {
            return false;
        }
        switch (file.get("range").getAsString()) {
            case "SDR":
                return true;
            case "HDR10":
                return support.hdr10;
            case "DoVi":
                return support.dolbyVision;
            default:
                // A range not listed here is never shown.
                return false;
        }
    }

    /**
     * The highest quality not above the asked one wins, else the lowest above it; at the same
     * quality Dolby Vision before HDR10 before SDR.
     */
    private boolean better(JsonObject file, JsonObject best) {
        if (best == null) {
            return true;
        }
        // Parsed on every comparison; FULL_HD gives 1080.
        int asked = Integer.parseInt(quality.value);
        int height = file.get("quality").getAsInt();
        int bestHeight = best.get("quality").getAsInt();
        // With 1080 asked, 720 against 2160 falls on different sides of the limit, so 720 wins
        // because it fits.
        if ((height <= asked) != (bestHeight <= asked)) {
            return height <= asked;
        }
        if (height != bestHeight) {
            // When both fit, the taller wins (1080 beats 720). When both are above, the smaller
            // wins (1440 beats 2160).
            return height <= asked ? height > bestHeight : height < bestHeight;
        }
        // At equal height the higher rank wins. A tie keeps the earlier file, since the comparison
        // is strict.
        return rank(file) > rank(best);
    }

    private static int rank(JsonObject file) {
        return RANGES.indexOf(file.get("range").getAsString());
    }
}
