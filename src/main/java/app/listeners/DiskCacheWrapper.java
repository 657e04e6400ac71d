/*
 * One object whose Object-typed fields serve four unrelated roles, and each method casts the
 * fields to what its own role needs. As a Glide disk cache, get, put and clear work on a lazily
 * opened DiskLruCache, with keys hashed by a SafeKeyGenerator and per-key locks from a
 * CacheLookupResult. As an OkHttp callback, it streams a speed test download and posts progress to
 * the UI thread. It can also batch samples under size and count limits read from Settings, or
 * clear two preference keys while stamping a third. Which role an instance plays depends only on
 * how its fields were filled.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.google.android.gms.internal.measurement.F0_2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.kino.util.ActivityContainer;
import app.analytics.PreferenceHost;
import app.analytics.Settings;
import app.analytics.SettingsStore;
import app.cache.CacheStore;
import app.cache.LockEntry;
import app.cache.LockPool;
import app.callbacks.BooleanCallback;
import app.loader.LoadingHandler;
import app.locks.CacheLookupResult;
import app.logging.LogHolder;
import app.ui.CallbackHandler;
import app.video.EventTask;
import watch.kino.activity.SpeedtestActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

// The fields are shared by several roles: as a download callback, diskCache holds the activity,
// keyFactory the progress bar, directory the speed label, sessionList the completion callback
// and sizeBytes the start time.
public final class DiskCacheWrapper implements Callback, CacheStore<LoadingHandler> {

    /**
     * Cache role: the open DiskLruCache, or null until openDiskCache runs. Other roles keep a
     * SettingsStore or a PreferenceHost here.
     */
    public Object diskCache;

    /**
     * Cache role: the cache directory File. Batching role: the list of sample ids. Preferences
     * role: the first key to remove.
     */
    public Object directory;

    /**
     * Cache role: the SafeKeyGenerator. Preferences role: the key that receives the current time.
     */
    public Object keyFactory;

    /**
     * Cache role: the CacheLookupResult holding the per-key locks. Batching role: the list of
     * samples. Preferences role: the second key to remove.
     */
    public Object sessionList;

    /**
     * Cache role: the maximum size passed to DiskLruCache.open. Batching role: the running byte
     * total of the batch.
     */
    public long sizeBytes;

    /**
     * Sets only the settings store; tryAddSample creates both lists on first use and starts the
     * total at 0.
     */
    public DiskCacheWrapper(SettingsStore sharedPreferences) {
        this.diskCache = sharedPreferences;
    }

    /**
     * Leaves every field null or 0, so the caller must fill in the fields of one role before
     * calling its methods.
     */
    public DiskCacheWrapper() {
    }

    @Override
    public File get(Key cacheKey) {
        // Hashing through SafeKeyGenerator gives a string that get and put both use for the same
        // Key.
        String key = ((SafeKeyGenerator) this.keyFactory).getSafeKey(cacheKey);
        if (Log.isLoggable("DiskLruCacheWrapper", 2)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Get: Obtained: ");
            sb.append(key);
            sb.append(" for for Key: ");
            sb.append(cacheKey);
            Log.v("DiskLruCacheWrapper", sb.toString());
        }

        File file = null;
        try {
            // Value index 0 is the only one, because the cache is opened with one value per entry;
            // a miss or an IOException returns null.
            DiskLruCache.Value snapshot = openDiskCache().get(key);
            if (snapshot != null) {
                file = snapshot.getFile(0);
            }
        } catch (IOException e) {
            if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                Log.w("DiskLruCacheWrapper", "Unable to get from disk cache", e);
            }
        }
        return file;
    }

    /**
     * Called with false from onFailure and with true at the end of onResponse. The completion task
     * goes to the UI thread only once the activity's running flag is false.
     */
    public void finishDownload(boolean isFinished) {
        Object[] objArr = {Boolean.valueOf(isFinished)};
        LogHolder.DebugLog.getClass();
        CallbackHandler.logVerbose(objArr);

        if (((SpeedtestActivity) this.diskCache).running) {
            return;
        }
        ((SpeedtestActivity) this.diskCache).runOnUiThread(new EventTask((ProgressBar) this.keyFactory, (BooleanCallback) this.sessionList, 7));
    }

    /**
     * Synchronized so that concurrent first callers share one opened instance. Arguments: app
     * version 1, one value per entry, and sizeBytes as the size limit. After resetDiskCache, the
     * next call opens the cache again.
     */
    public synchronized DiskLruCache openDiskCache() throws IOException {
        if (((DiskLruCache) this.diskCache) == null) {
            this.diskCache = DiskLruCache.open((File) this.directory, 1, 1, this.sizeBytes);
        }
        return (DiskLruCache) this.diskCache;
    }

    @Override
    public synchronized void clear() {
        try {
            DiskLruCache openDiskCache = openDiskCache();
            // The cache is closed and its directory emptied. The finally reset makes the
            // next access reopen it, even when clearing failed.
            openDiskCache.delete();
        } catch (IOException e) {
            if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                Log.w("DiskLruCacheWrapper", "Unable to clear disk cache or disk cache cleared externally", e);
            }
        } finally {
            resetDiskCache();
        }
    }

    /**
     * Only drops the reference; the cache object itself is not closed here.
     */
    public synchronized void resetDiskCache() {
        this.diskCache = null;
    }

    /**
     * Adds sample f02 with id j2 only if it falls in the first sample's hour and keeps the total
     * under maxBytes; otherwise it returns false and changes nothing. After an add, it returns
     * false once the batch reaches maxCount, so false can mean either rejected or added and full.
     * Example: maxCount 3 makes the third add return false while still storing the sample.
     */
    public boolean tryAddSample(long j2, F0_2 f02) {
        if (((ArrayList) this.sessionList) == null) {
            this.sessionList = new ArrayList();
        }
        if (((ArrayList) this.directory) == null) {
            this.directory = new ArrayList();
        }
        // samples of one batch must fall into the same hour
        if (!((ArrayList) this.sessionList).isEmpty() && ((F0_2) ((ArrayList) this.sessionList).get(0)).t() / 1000L / 60L / 60L != f02.t() / 1000L / 60L / 60L) {
            return false;
        }
        long d2 = this.sizeBytes + f02.d();
        SettingsStore store = (SettingsStore) this.diskCache;
        store.refresh();
        // Example: total 900 plus a sample of 200 gives 1100, which is at least a maxBytes of
        // 1000, so the sample is refused. A negative setting is clamped to 0.
        if (d2 >= Math.max(0, ((Integer) Settings.maxBytes.get(null)).intValue())) {
            return false;
        }
        this.sizeBytes = d2;
        ((ArrayList) this.sessionList).add(f02);
        ((ArrayList) this.directory).add(Long.valueOf(j2));
        int size = ((ArrayList) this.sessionList).size();
        store.refresh();
        // The count limit is clamped to at least 1, so a setting of 0 or less ends the batch after
        // its first sample.
        return size < Math.max(1, ((Integer) Settings.maxCount.get(null)).intValue());
    }

    /**
     * Removes the two keys held in directory and sessionList and writes the current time under
     * keyFactory. SharedPreferences apply commits the change in the background.
     */
    public void clearStoredState() {
        PreferenceHost store = (PreferenceHost) this.diskCache;
        store.prepare();
        ((ActivityContainer) store.container).state.getClass();
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences.Editor editor = store.preferences().edit();
        editor.remove((String) this.directory);
        editor.remove((String) this.sessionList);
        editor.putLong((String) this.keyFactory, currentTimeMillis);
        editor.apply();
    }

    /**
     * Writes an entry under a per-key lock. Inside the CacheLookupResult monitor it takes the
     * key's LockEntry, drawing a new one from the pool if needed, and counts a hold. It then locks
     * outside the monitor, so puts for other keys are not blocked. An existing entry is kept, so
     * the first writer wins. The release in finally is paired with the hold counted here.
     */
    @Override
    public void put(Key cacheKey, LoadingHandler loadingHandler) {
        String key = ((SafeKeyGenerator) this.keyFactory).getSafeKey(cacheKey);
        CacheLookupResult lookupResult = (CacheLookupResult) this.sessionList;
        LockEntry lockEntry;
        synchronized (lookupResult) {
            lockEntry = (LockEntry) ((HashMap) lookupResult.locks).get(key);
            if (lockEntry == null) {
                LockPool lockPool = (LockPool) lookupResult.lockPool;
                lockEntry = lockPool.acquire();
                ((HashMap) lookupResult.locks).put(key, lockEntry);
            }
            lockEntry.holds++;
        }
        lockEntry.lock.lock();
        try {
            if (Log.isLoggable("DiskLruCacheWrapper", 2)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Put: Obtained: ");
                sb.append(key);
                sb.append(" for for Key: ");
                sb.append(cacheKey);
                Log.v("DiskLruCacheWrapper", sb.toString());
            }

            DiskLruCache.Editor edit;
            try {
                DiskLruCache diskLruCache = openDiskCache();
                if (diskLruCache.get(key) != null) {
                    return;
                }
                edit = diskLruCache.edit(key);
                if (edit == null) {
                    // DiskLruCache returns no editor while another edit of the same key is open,
                    // which means the per-key locking above was bypassed.
                    throw new IllegalStateException("Had two simultaneous puts for: ".concat(key));
                }
                try {
                    File file = edit.getFile(0);
                    Object data = loadingHandler.secondary;
                    Options options = (Options) loadingHandler.tertiary;
                    // The encoder writes straight into the entry's file, and the entry is
                    // committed only when the encoder reports success.
                    if (((Encoder) loadingHandler.primary).encode(data, file, options)) {
                        edit.commit();
                    }
                } catch (Throwable e) {
                    // Any failure during encoding discards the partial entry before the error is
                    // rethrown.
                    edit.abortUnlessCommitted();
                    throw e;
                }
            } catch (IOException e) {
                if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                    Log.w("DiskLruCacheWrapper", "Unable to put to disk cache", e);
                }
                return;
            }
            // Does nothing after a commit; when the encoder returned false, it discards the
            // uncommitted entry.
            edit.abortUnlessCommitted();
        } finally {
            ((CacheLookupResult) this.sessionList).release(key);
        }
    }

    /**
     * A failed request, including one cancelled through its Call, is reported as
     * finishDownload(false).
     */
    @Override
    public void onFailure(Call callHandle, IOException iOException) {
        Object[] objArr = {};
        LogHolder.DebugLog.getClass();
        CallbackHandler.logEvent(objArr);
        finishDownload(false);
    }

    @Override
    public void onResponse(Call callHandle, Response requestResult) {
        ResponseBody body = null;
        try {
            try {
                body = requestResult.body();
                if (requestResult.isSuccessful() && body != null) {
                    InputStream inputStream = body.source().inputStream();
                    byte[] bytes = new byte[65536];
                    long j2 = 0;

                    while (true) {
                        int bytesRead = inputStream.read(bytes);
                        if (bytesRead == -1) break;

                        j2 += bytesRead;
                        long currentSystemTime = System.currentTimeMillis();
                        // refresh the progress at most every 80 ms
                        if (currentSystemTime - ((SpeedtestActivity) this.diskCache).lastUpdate < 80) continue;

                        ((SpeedtestActivity) this.diskCache).lastUpdate = currentSystemTime;
                        // Example: with a start time of 10,000 ms and a current time of 12,500 ms,
                        // 2.5 seconds have elapsed.
                        double elapsedTime = (currentSystemTime - this.sizeBytes) / 1000.0;
                        ProgressBar progressBar = (ProgressBar) this.keyFactory;
                        TextView textView = (TextView) this.directory;
                        ((SpeedtestActivity) this.diskCache).runOnUiThread(new SpeedUpdater(progressBar, j2, elapsedTime, textView));
                    }
                } else {
                    Object[] objArr = {requestResult.message()};
                    LogHolder.DebugLog.getClass();
                    CallbackHandler.logError(objArr);
                }
            } finally {
                if (body != null) {
                    body.close();
                }
            }
        } catch (IOException e) {
            Object[] objArr2 = {};
            LogHolder.DebugLog.getClass();
            CallbackHandler.logEvent(objArr2);
        }
        // Reached after a success, an unsuccessful status and a read error alike; only onFailure
        // reports false.
        finishDownload(true);
    }
}
