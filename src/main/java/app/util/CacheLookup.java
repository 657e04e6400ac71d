/*
 * Process-wide, size-bounded memory cache of fetched bytes, keyed by the string form of the
 * requested URI. store records an entry stamped with the current time and puts the request URI in
 * place of a missing resolved URI. find returns the stored pair only while the entry is no older
 * than ten minutes, and removes a stale entry when it meets one.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.LruCache;
import android.util.Pair;

/**
 * Master-playlist bytes fetched ahead of playback, kept for the process by requested URI with the
 * URI they resolved to. Entries older than ten minutes are dropped, since stream links expire.
 */
public final class CacheLookup {

    private static final long MAX_AGE_MS = 10 * 60 * 1000L;

    /**
     * Capacity counts sizeOf units of about 4 MiB, each unit a data byte or a key character: a
     * 100,000-byte playlist under a 60-character key costs 100,060.
     */
    private static final LruCache<String, Entry> entries = new LruCache<String, Entry>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Entry value) {
            return value.data.length + key.length();
        }
    };

    private CacheLookup() {
    }

    /** Returns (resolved URI, bytes), or null when nothing fresh is stored for the URI. */
    public static Pair<Uri, byte[]> find(Context context, Uri uri) {
        String key = uri.toString();
        Entry entry = entries.get(key);
        if (entry == null) return null;
        // Age is checked only on read; an entry exactly 600,000 ms old is still returned, and one
        // a millisecond older is removed.
        if (System.currentTimeMillis() - entry.storedAt > MAX_AGE_MS) {
            entries.remove(key);
            return null;
        }
        return Pair.create(entry.resolvedUri, entry.data);
    }

    /** A null resolved URI means the request was not redirected. */
    public static void store(Context context, Uri uri, Uri resolvedUri, byte[] data) {
        entries.put(uri.toString(), new Entry(resolvedUri != null ? resolvedUri : uri, data));
    }

    private static final class Entry {
        final Uri resolvedUri;
        final byte[] data;
        /**
         * Set when the entry is constructed, which is the moment store is called.
         */
        final long storedAt = System.currentTimeMillis();

        Entry(Uri resolvedUri, byte[] data) {
            this.resolvedUri = resolvedUri;
            this.data = data;
        }
    }
}
