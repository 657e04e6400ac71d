/*
 * Wraps an upstream source so each open, read and close is reported to a tracker under the loadId
 * from startRequest. open resets bytesRead and records contentLength, read counts bytes against
 * it, and reportFailure sends a failure code before the exception is rethrown. finish can run
 * several times for one request: on reaching the length, again at end of input, after a failure,
 * and always once more with result 9 in close.
 */
package app.player.adaptive;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLException;

import watch.kino.player.RequestTracker;
import watch.kino.player.ThroughputTracker;

/**
 * Per-request instrumentation wrapper around an upstream {@link F0.l_2}.
 *
 * <p>Reports each request's start, response code, bytes and end to a
 * {@link RequestTracker}, adds bytes read to a {@link ThroughputTracker}, and
 * classifies open and read failures into numeric codes via
 * {@link #reportFailure}.</p>
 */
public final class TrackingHttpDataSource
        implements F0.g_2 {

    public final ThroughputTracker byteCounter;
    public long contentLength;
    public final F0.l_2 upstream;
    public final RequestTracker tracker;
    public volatile long loadId;
    public long bytesRead;

    public TrackingHttpDataSource(F0.l_2 upstream,
                                  RequestTracker tracker,
                                  ThroughputTracker byteCounter) {
        this.upstream = upstream;
        this.tracker = tracker;
        this.byteCounter = byteCounter;
    }

    @Override
    public long a(F0.i_2 spec) throws IOException {
        String url = spec.a_2.toString();
        // A request counts as a playlist when the tracker recognises its URL or bit 1 of spec.g is
        // set.
        boolean playlist = RequestTracker.isPlaylistUrl(url)
                || (spec.g & 1) != 0;
        this.loadId = this.tracker.startRequest(url, playlist);
        this.bytesRead = 0L;
        try {
            this.contentLength = this.upstream.a(spec);

            Uri resolved = this.upstream.getUri();
            String resolvedStr = resolved == null ? null : resolved.toString();
            // The code sent is the upstream's n when k is non-null and n is positive, and -1
            // otherwise.
            this.tracker.setResponseCode(
                    resolvedStr,
                    this.upstream.k != null
                            && this.upstream.n > 0
                            ? this.upstream.n : -1,
                    this.loadId);

            // Empty response: report it finished right away.
            if (this.contentLength == 0L) {
                this.tracker.finish(3, 0, this.loadId);
            }
            return this.contentLength;
        } catch (IOException e) {
            reportFailure(e);
            throw e;
        }
    }

    @Override
    public void b(PlaybackClock listener) { this.upstream.b(listener); }

    @Override
    public Uri getUri() { return this.upstream.getUri(); }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSource.HttpDataSourceException {
        try {

            int rc = this.upstream.read(buffer, offset, length);
            // Called with every result, including 0 and -1, while bytesRead and the byte counter
            // only grow for positive counts.
            this.tracker.addBytes(rc, this.loadId);
            if (rc > 0) {
                this.bytesRead += rc;
                this.byteCounter.bytesTransferred.addAndGet(rc);
            }
            // Report completion on EOF or once the announced length has been read.
            if (rc == -1 || (this.contentLength != -1L
                    && this.bytesRead >= this.contentLength)) {
                this.tracker.finish(3, 0, this.loadId);
            }
            return rc;
        } catch (IOException e) {
            reportFailure(e);
            throw e;
        }
    }

    @Override
    public void close() throws HttpDataSource.HttpDataSourceException {
        try {
            this.upstream.close();
        } finally {
            // Always report the request as ended, even if close fails.
            this.tracker.finish(9, 0, this.loadId);
        }
    }

    @Override
    public Map getResponseHeaders() { return this.upstream.getResponseHeaders(); }

    /**
     * SocketTimeoutException is checked before the InterruptedIOException test, so a timeout
     * yields 5 and not 9. An interrupted IOException only sets 9 and keeps walking. Example: an
     * InterruptedIOException caused by UnknownHostException ends with 6, and a chain with none of
     * these types ends with 8 and code 0.
     */
    public final void reportFailure(IOException cause) {
        // Walk the cause chain to classify the failure; an HTTP status code
        // ends the walk and is reported with the result.
        int code = 0;
        int finishResult = 8;
        Throwable c = cause;
        while (c != null) {
            if (c instanceof HttpDataSource.InvalidResponseCodeException) {
                code = ((HttpDataSource.InvalidResponseCodeException) c).responseCode;
                finishResult = 4;
                break;
            } else if (c instanceof SocketTimeoutException) {
                finishResult = 5;
            } else if (c instanceof UnknownHostException) {
                finishResult = 6;
            } else if (c instanceof SSLException) {
                finishResult = 7;
            } else {
                if (c instanceof InterruptedIOException) {
                    finishResult = 9;
                }
                c = c.getCause();
                continue;
            }
            break;
        }
        this.tracker.finish(finishResult, code, this.loadId);
        if (finishResult == 4) {
            N4.a.b("KINO_HTTP");
            Objects.toString(this.upstream.getResponseHeaders());
            F1.c_2.O();
        }
    }
}
