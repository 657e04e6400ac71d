/*
 * Serves a request either from a byte array returned by CacheLookup or from the wrapped upstream
 * source. open picks the path. read, getUri and getResponseHeaders then follow it by checking
 * whether cachedResponse is set. readPosition tracks progress through the cached bytes, and
 * upstreamOpened records whether close has to close the upstream.
 */
package app.player.adaptive;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import app.util.CacheLookup;

/**
 * Serves whole-resource requests from a local cache lookup when one is
 * available and otherwise delegates to the upstream source.
 */
public final class CachedDataSource
        implements F0.g_2 {
    public final Context appContext;
    public h4.f_2 cachedResponse;
    public int readPosition;
    public boolean upstreamOpened;
    public final AudioTrack2 upstream;

    public CachedDataSource(Context ctx, AudioTrack2 upstream) {
        this.appContext = ctx.getApplicationContext();
        this.upstream = upstream;
    }

    @Override
    public void close() throws IOException {
        this.cachedResponse = null;
        if (this.upstreamOpened) {
            this.upstreamOpened = false;
            this.upstream.close();
        }
    }

    @Override
    public Map getResponseHeaders() {
        if (this.cachedResponse != null) return Collections.emptyMap();
        return this.upstream.getResponseHeaders();
    }

    @Override
    public void b(PlaybackClock listener) {
        this.upstream.b(listener);
    }

    @Override
    public Uri getUri() {
        h4.f_2 cr = this.cachedResponse;
        if (cr != null) return (Uri) cr.n;
        return this.upstream.getUri();
    }

    @Override
    public long a(F0.i_2 spec) throws IOException {
        h4.f_2 cached;
        // Only a request from position 0 with unset length (-1) can be served from the cache
        // lookup; a ranged request, such as one from position 1000, goes upstream even when the
        // resource is cached.
        if (spec.e == 0L && spec.f == -1L
                && (cached = CacheLookup.find(this.appContext, spec.a_2)) != null) {
            byte[] data = (byte[]) cached.o;
            Object[] args = new Object[]{spec.a_2, data.length};
            N4.a.a.getClass();
            F1.c_2.m(args);
            this.cachedResponse = cached;
            this.readPosition = 0;
            return data.length;
        }
        // Set before opening, so a later close still closes the upstream when its open throws.
        this.upstreamOpened = true;
        return this.upstream.a(spec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        h4.f_2 cr = this.cachedResponse;
        if (cr == null) return this.upstream.read(buffer, offset, length);
        if (length == 0) return 0;
        byte[] data = (byte[]) cr.o;
        int remaining = data.length - this.readPosition;
        // Example: with a 10-byte array, readPosition 8 and length 4, remaining is 2 and 2 bytes
        // are copied; the next call finds 0 remaining and returns -1 for end of input.
        if (remaining <= 0) return -1;
        int toRead = Math.min(length, remaining);
        System.arraycopy((byte[]) this.cachedResponse.o, this.readPosition, buffer, offset, toRead);
        this.readPosition += toRead;
        return toRead;
    }
}
