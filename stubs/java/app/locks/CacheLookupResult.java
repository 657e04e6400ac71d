package app.locks;

import java.util.HashMap;

import app.cache.LockEntry;
import app.cache.LockPool;

/**
 * Stand-in for Glide's package-private DiskCacheWriteLocker: one write lock per cache key. Callers
 * take a hold under this object's monitor and lock; release unlocks and recycles the lock.
 */
public final class CacheLookupResult {

    public final HashMap<String, LockEntry> locks = new HashMap<>();
    public final LockPool lockPool = new LockPool();

    public void release(String key) {
        LockEntry entry;
        synchronized (this) {
            entry = locks.get(key);
            if (entry == null || entry.holds < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held: " + key);
            }
            entry.holds--;
            if (entry.holds == 0) {
                locks.remove(key);
                lockPool.offer(entry);
            }
        }
        entry.lock.unlock();
    }
}
