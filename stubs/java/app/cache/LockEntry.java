package app.cache;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for Glide's package-private DiskCacheWriteLocker.WriteLock: a lock and the number of
 * threads holding or waiting for it.
 */
public final class LockEntry {

    public final Lock lock = new ReentrantLock();
    public int holds;
}
