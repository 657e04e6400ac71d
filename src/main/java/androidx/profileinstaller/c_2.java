/*
 * Runnable that carries out one background job on a context, chosen by kind when it runs. Kind 2
 * enqueues SyncWorker as unique one-time work, kind 3 hands off to HistorySyncWorker.enqueueSync,
 * and any other kind clears Glide's disk cache.
 */
package androidx.profileinstaller;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;

import watch.kino.recommendations.SyncWorker;
import watch.kino.utility.HistorySyncWorker;

/**
 * Background jobs on a context, by kind: 2 runs the channel sync once, 3 queues the history sync,
 * 5 clears Glide's disk cache.
 */
public final class c_2 implements Runnable {

    public final Context context;
    public final int kind;

    public c_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                // REPLACE cancels any pending or running work under the same unique name and
                // queues the new request, so repeated triggers leave only one sync.
                WorkManager.getInstance(context).enqueueUniqueWork("TV_CHANNEL_SYNC_ONETIME", ExistingWorkPolicy.REPLACE,
                        OneTimeWorkRequest.from(SyncWorker.class));
                return;
            case 3:
                HistorySyncWorker.enqueueSync(context);
                return;
            default:
                // Glide's clearDiskCache must run off the main thread, so a runnable of this kind
                // has to be executed on a background thread.
                Glide.get(context).clearDiskCache();
                return;
        }
    }
}
