/*
 * Serves media reads from memory when a whole-resource request can be answered from the factory's
 * one-shot pending resource or from CacheLookup. Otherwise it delegates to an upstream source that
 * is created on first need. open picks the path and sets either cachedResource or upstream, and
 * read, getUri, getResponseHeaders and close then branch on whether cachedResource is set.
 * Transfer listeners are kept and attached to the upstream when it is created, so bytes served
 * from memory are never reported to them.
 */
package watch.kino.player;

import app.logging.DebugLog;
import android.content.Context;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import app.util.CacheLookup;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class CachingDataSource implements DataSource {

  public final CachingDataSourceFactory dataSourceFactory;
  public final ArrayList<TransferListener> transferListeners;
  public DataSource upstream;
  public CachedResource cachedResource;
  /**
   * Offset of the next byte to hand out from cachedResource; every in-memory open resets it to 0.
   */
  public int readPosition;

  public CachingDataSource(CachingDataSourceFactory factory) {
    dataSourceFactory = factory;
    transferListeners = new ArrayList<>();
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
    transferListeners.add(transferListener);
    // Listeners added before the upstream exists are attached to it in open.
    if (upstream != null) upstream.addTransferListener(transferListener);
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    CachingDataSourceFactory factory = dataSourceFactory;
    CachedResource pending = (CachedResource) factory.pendingResource.get();

    // A pending resource is served once, only for a full read of the same URI.
    if (pending != null
        && pending.requestUri.equals(dataSpec.uri)
        && dataSpec.position == 0
        && dataSpec.length == C.LENGTH_UNSET) {
      AtomicReference<CachedResource> ref = factory.pendingResource;
      // compareAndSet lets only one open consume the pending resource, even when several sources
      // from the same factory race for it; a loser falls through to the cache lookup or upstream.
      if (ref.compareAndSet(pending, null)) {
        DebugLog.logVerbose(dataSpec.uri, Integer.valueOf(pending.data.length));
        cachedResource = pending;
        readPosition = 0;
        return pending.data.length;
      }
    }
    Context context = factory.context;

    // Only full reads from offset 0 use the cache; ranged or bounded requests, or a factory with
    // no context, go upstream.
    if (context != null && dataSpec.position == 0 && dataSpec.length == C.LENGTH_UNSET) {
      Pair<Uri, byte[]> result = CacheLookup.find(context, dataSpec.uri);
      if (result != null) {
        DebugLog.logVerbose(dataSpec.uri, Integer.valueOf(((byte[]) result.second).length));
        // The URI from the lookup becomes resolvedUri, so getUri reports it instead of the
        // requested URI.
        cachedResource =
            new CachedResource(dataSpec.uri, (Uri) result.first, (byte[]) result.second);
        readPosition = 0;
        return cachedResource.data.length;
      }
    }
    // The upstream is created once and reused by every later open of this source.
    if (upstream == null) {
      DataSource source = factory.upstreamFactory.createDataSource();
      upstream = source;
      for (TransferListener listener : transferListeners) {
        source.addTransferListener(listener);
      }
    }
    return upstream.open(dataSpec);
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    CachedResource resource = cachedResource;
    // Without cachedResource the read goes to upstream, which open set up on that path.
    if (resource == null) {
      DataSource source = upstream;
      return source.read(buffer, offset, length);
    } else if (length == 0) {
      return 0;
    }
    int remaining = resource.data.length - readPosition;
    if (remaining <= 0) {
      return C.RESULT_END_OF_INPUT;
    }
    // Example: with 10 bytes of data, readPosition 8 and length 4, remaining is 2, so 2 bytes are
    // copied and the next call returns end of input.
    int bytesRead = Math.min(length, remaining);
    System.arraycopy(cachedResource.data, readPosition, buffer, offset, bytesRead);
    readPosition += bytesRead;
    return bytesRead;
  }

  @Override
  public Uri getUri() {
    CachedResource resource = cachedResource;
    if (resource != null) {
      return resource.resolvedUri;
    } else {
      DataSource source = upstream;
      return source != null ? source.getUri() : null;
    }
  }

  @Override
  public Map getResponseHeaders() {
    // In-memory reads have no headers, and neither does a source whose upstream was never created.
    return cachedResource == null && upstream != null
        ? upstream.getResponseHeaders()
        : Collections.emptyMap();
  }

  @Override
  public void close() throws IOException {
    // Clearing cachedResource sends later read and getUri calls back to the upstream path; the
    // upstream is not closed here.
    if (cachedResource != null) {
      cachedResource = null;
    } else {
      DataSource source = upstream;
      if (source != null) {
        source.close();
      }
    }
  }
}
