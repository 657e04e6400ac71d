package watch.kino.player;

import android.util.LruCache;

/** LRU cache of byte arrays keyed by Long, with size measured in kilobytes. */
public final class ByteArrayLruCache extends LruCache<Long, byte[]> {

  public ByteArrayLruCache(int maxKb) {
    super(maxKb);
  }

  @Override
  public final int sizeOf(Long key, byte[] value) {
    // Floors at 1 so arrays under a kilobyte still count; 2500 bytes weighs 2.
    return Math.max(1, value.length / 1024);
  }
}
