/*
 * Wraps an HTTP data source so that each opened request is recorded in a RequestTracker. open
 * starts a record and stores the resolved URI and response code, read adds bytes, and the record
 * is then finished as done, failed or cancelled. One request id is kept per open, so reads and
 * close report against the latest open. Errors from open and read are classified through their
 * cause chain and then rethrown unchanged.
 */
package watch.kino.player;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.Map;

public final class MonitoredHttpSource implements DataSource {

    public final HttpDataSource upstream;
    public final RequestTracker tracker;

    public volatile long requestId;
    /**
     * Length returned by the upstream open; C.LENGTH_UNSET when unknown, which turns off the
     * length-based finish in read.
     */
    public long contentLength;
    public long bytesRead;

    public MonitoredHttpSource(HttpDataSource upstream, RequestTracker tracker) {
        this.upstream = upstream;
        this.tracker = tracker;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
        String url = dataSpec.uri.toString();
        // Paths that look like playlists, or specs that allow gzip, go to the tracker's manifest
        // list; all other requests go to segments.
        requestId = tracker.startRequest(url, RequestTracker.isPlaylistUrl(url) || dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP));

        // Reset for each request so the end check in read counts only this request's bytes.
        bytesRead = 0;
        try {
            contentLength = upstream.open(dataSpec);

            Uri uri = upstream.getUri();
            // The upstream URI after open can differ from the requested one, e.g. after a
            // redirect; the tracker stores its hash as the record's parent.
            tracker.setResponseCode(uri != null ? uri.toString() : null, upstream.getResponseCode(), requestId);

            // An empty body would never reach the end checks in read, so the record is finished
            // here.
            if (contentLength == 0) {
                tracker.finish(RequestRecord.STATUS_DONE, 0, requestId);
            }

            return contentLength;
        } catch (IOException e) {
            reportError(e);
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSource.HttpDataSourceException {
        try {
            int bytesRead = upstream.read(buffer, offset, length);
            // The tracker ignores counts of zero or less, such as C.RESULT_END_OF_INPUT.
            tracker.addBytes(bytesRead, requestId);

            if (bytesRead > 0) {
                this.bytesRead += bytesRead;
            }

            // Done at end of input, or once a known length is reached: with contentLength 1000,
            // the read that brings the total to 1000 finishes it. The tracker ignores later finish
            // calls for the same id.
            if (bytesRead == C.RESULT_END_OF_INPUT || (contentLength != C.LENGTH_UNSET && this.bytesRead >= contentLength)) {
                tracker.finish(RequestRecord.STATUS_DONE, 0, requestId);
            }

            return bytesRead;
        } catch (IOException e) {
            reportError(e);
            throw e;
        }
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public void close() throws HttpDataSource.HttpDataSourceException {
        try {
            upstream.close();
        } finally {
            // Runs even if the upstream close throws; a record that is already finished is left as
            // it is, so only unfinished requests become cancelled.
            tracker.finish(RequestRecord.STATUS_CANCELLED, 0, requestId);
        }
    }

    public final void reportError(IOException exception) {
        int state = RequestRecord.STATUS_FAILED;
        int responseCode = 0;

        // Walk the cause chain to classify the failure
        Throwable cause = exception;
        while (cause != null) {
            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                // Only an HTTP error carries a code; every other case passes 0, which finish does
                // not copy into statusCode.
                responseCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                state = RequestRecord.STATUS_HTTP_ERROR;
                break;
            } else if (cause instanceof java.net.SocketTimeoutException) {
                state = RequestRecord.STATUS_TIMEOUT;
                break;
            } else if (cause instanceof java.net.UnknownHostException) {
                state = RequestRecord.STATUS_DNS;
                break;
            } else if (cause instanceof javax.net.ssl.SSLException) {
                state = RequestRecord.STATUS_SSL;
                break;
            } else if (cause instanceof InterruptedIOException) {
                state = RequestRecord.STATUS_CANCELLED;
            }
            cause = cause.getCause();
        }

        tracker.finish(state, responseCode, requestId);
    }
}
