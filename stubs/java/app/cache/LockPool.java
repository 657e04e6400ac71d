package app.cache;

import java.util.ArrayDeque;

/**
 * Stand-in for Glide's package-private DiskCacheWriteLocker.WriteLockPool: reuses up to 10 locks.
 */
public final class LockPool {

    private final ArrayDeque<LockEntry> pool = new ArrayDeque<>();

    public LockEntry acquire() {
        LockEntry entry;
        synchronized (pool) {
            entry = pool.poll();
        }
        return entry != null ? entry : new LockEntry();
    }

    public void offer(LockEntry entry) {
        synchronized (pool) {
            if (pool.size() < 10) pool.offer(entry);
        }
    }
}
