/*
 * Holds one fully buffered response: the URI asked for, the URI to report as its source, and its
 * bytes.
 */
package watch.kino.player;

import android.net.Uri;

public final class CachedResource {
  public final Uri requestUri;
  public final Uri resolvedUri;
  public final byte[] data;

  public CachedResource(Uri requestUri, Uri resolvedUri, byte[] data) {
    this.requestUri = requestUri;
    this.resolvedUri = resolvedUri;
    this.data = data;
  }
}
