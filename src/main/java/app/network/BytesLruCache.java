/*
 * LinkedHashMap whose size is capped by mode: past 64 entries in mode 0, and past 4 in any other
 * mode, the eldest entry is dropped, which with accessOrder true is the least recently used one.
 * In mode 1, get and put go through getBytes and putBytes, casting keys to Uri and values to
 * byte[]. It is not synchronized, so callers that share an instance must lock it.
 */
package app.network;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU-карта в порядке доступа: в режиме 0 хранит до 64 записей, иначе до 4.
 * В режиме 1 хранит массивы байт по {@link Uri}. Сама не синхронизирована.
 */
public final class BytesLruCache extends LinkedHashMap {
    public final int mode;

    public BytesLruCache(int capacity, float loadFactor, boolean accessOrder, int mode) {
        super(capacity, loadFactor, accessOrder);
        this.mode = mode;
    }

    public byte[] getBytes(Object obj) {
        if (obj == null) {
            return null;
        }
        return (byte[]) super.get(obj);
    }

    public byte[] putBytes(Uri uri, byte[] value) {
        return (byte[]) super.put(uri, value);
    }

    @Override
    public Object get(Object key) {
        switch (this.mode) {
            case 1:
                return getBytes(key);
            default:
                return super.get(key);
        }
    }

    @Override
    public Object put(Object key, Object value) {
        switch (this.mode) {
            case 1:
                return putBytes((Uri) key, (byte[]) value);
            default:
                return super.put(key, value);
        }
    }

    /**
     * LinkedHashMap calls this after each insertion; in mode 0 the 65th distinct key makes size
     * 65, so one eldest entry is removed and 64 remain.
     */
    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        switch (this.mode) {
            case 0:
                return size() > 64;
            default:
                return size() > 4;
        }
    }
}
