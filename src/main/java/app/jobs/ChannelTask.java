/*
 * Runs one channel job chosen by kind, taking the app from App.instance: kind 4 pushes each stored
 * channel through ChannelUtils and keeps the id it returns, and every other kind schedules
 * SyncWorker to run every six hours.
 */
package app.jobs;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import app.store.ChannelStore;
import app.tv.ChannelUtils;
import channels.ChannelInfo;
import watch.kino.App;
import watch.kino.recommendations.SyncWorker;

/**
 * Channel jobs by kind: 4 puts every stored channel back on the home screen, 5 schedules the
 * periodic channel sync.
 */
public final class ChannelTask implements Runnable {

    public final int kind;

    public ChannelTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        App app = App.instance;
        switch (kind) {
            case 4:
                for (ChannelInfo channel : ChannelStore.loadChannels(app)) {
                    long channelId = ChannelUtils.createOrUpdateChannel(app, channel);
                    // An id of -1 keeps the stored id, and an equal id causes no save, so the
                    // store is written only when a new id comes back.
                    if (channelId != -1 && channelId != channel.channelId) {
                        channel.channelId = channelId;
                        ChannelStore.saveChannel(app, channel);
                    }
                }
                return;
            default: {
                PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SyncWorker.class, 6, TimeUnit.HOURS).build();
                // KEEP leaves an already enqueued TV_CHANNEL_SYNC request in place, so running
                // this task again does not restart its period.
                WorkManager.getInstance(app).enqueueUniquePeriodicWork("TV_CHANNEL_SYNC", ExistingPeriodicWorkPolicy.KEEP, request);
                return;
            }
        }
    }
}
