/*
 * Adapts a media3 CacheDataSource to the older exoplayer2 DataSource interface: open translates
 * the request spec and opens the cache source, read, getUri and close forward to it, and media3
 * DataSourceExceptions from open and read are rethrown as plain IOException with the original as
 * cause.
 */
package app.player.adaptive;

import android.net.Uri;

import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSource;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public final class CacheReadSource
        implements com.google.android.exoplayer2.upstream.DataSource {
    public final CacheDataSource cacheSource;

    public CacheReadSource(CacheDataSource src) {
        this.cacheSource = src;
    }

    @Override
    public long open(com.google.android.exoplayer2.upstream.DataSpec spec) throws IOException {
        try {
            // Only URI, position and length are copied and the key is set to null, so flags,
            // headers and any other spec fields never reach the cache source.
            DataSpec exoSpec = new DataSpec.Builder()
                    .setUri(spec.uri)
                    .setPosition(spec.position)
                    .setLength(spec.length)
                    .setKey(null)
                    .build();
            return this.cacheSource.open(exoSpec);
        } catch (DataSourceException e) {
            throw new IOException(e);
        }
    }

    /**
     * Transfer listeners are dropped, so nothing is reported to them.
     */
    @Override
    public void addTransferListener(com.google.android.exoplayer2.upstream.TransferListener listener) { } // no-op
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            int rc = this.cacheSource.read(buffer, offset, length);
            return rc == -1 ? -1 : rc;
        } catch (DataSourceException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Map getResponseHeaders() { return Collections.emptyMap(); }
    @Override
    public Uri getUri() { return this.cacheSource.getUri(); }
    @Override
    public void close() throws IOException { this.cacheSource.close(); }
}
