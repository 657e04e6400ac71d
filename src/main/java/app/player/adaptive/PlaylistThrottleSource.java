/*
 * Each instance has its own holdsPermit flag, tying one acquired permit to one open and close
 * cycle, so a permit is released at most once per acquisition, whether open throws or close runs.
 * After a successful playlist open the caller has to call close; if two permits are never
 * released, every later playlist open blocks.
 */
package app.player.adaptive;

import android.net.Uri;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Caps concurrent HLS playlist (.m3u8) fetches to 2 with a fair semaphore.
 * Only playlist loads acquire the permit; other loads pass through
 * unthrottled. The permit is released when open fails or on close.
 */
public final class PlaylistThrottleSource
        implements F0.g_2 {
    public static final Semaphore playlistPermits = new Semaphore(2, true);
    public boolean holdsPermit;
    public final F0.g_2 upstream;

    public PlaylistThrottleSource(F0.g_2 upstream) {
        this.upstream = upstream;
    }

    @Override
    public void b(PlaybackClock listener) {
        this.upstream.b(listener);
    }

    @Override
    public long a(F0.i_2 spec) throws IOException {
        String path = spec.a_2.getPath();
        // Only the URI path is checked, so a query string doesn't hide the suffix, but the match
        // is case-sensitive: a path ending in .M3U8 is not throttled.
        if (path != null && path.endsWith(".m3u8")) {
            try {
                // Blocks the loading thread; an interrupt becomes InterruptedIOException and the
                // thread's interrupt flag is set again.
                playlistPermits.acquire();
                holdsPermit = true;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
        try {
            return upstream.a(spec);
        } catch (IOException | RuntimeException e) {
            // Releasing here stops a failed open from keeping a permit; a close after the failure
            // finds holdsPermit false and doesn't release again.
            if (holdsPermit) {
                holdsPermit = false;
                playlistPermits.release();
            }
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return upstream.read(buffer, offset, length);
    }

    @Override
    public Map getResponseHeaders() { return upstream.getResponseHeaders(); }
    @Override
    public Uri getUri() { return upstream.getUri(); }

    @Override
    public void close() throws IOException {
        try {
            upstream.close();
        } finally {
            if (holdsPermit) {
                holdsPermit = false;
                playlistPermits.release();
            }
        }
    }
}
