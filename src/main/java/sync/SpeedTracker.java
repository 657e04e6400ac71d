/*
 * An AsyncTask that syncs one channel's programs in the background and then tells the JobService
 * that the job is done.
 */
package sync;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;

import app.store.ChannelStore;
import tv.WatchNextUpdater;

/**
 * SyncProgramsJobService's work: rewrites one channel's preview programs from the items the API lists for
 * it off the main thread, then ends the job.
 */
public final class SpeedTracker extends AsyncTask<Long, Void, Void> {
    public final JobService service;
    public final Context context;
    public final long channelId;
    public final JobParameters params;

    public SpeedTracker(JobService service, Context context, long channelId, JobParameters params) {
        this.service = service;
        this.context = context;
        this.channelId = channelId;
        this.params = params;
    }

    @Override
    protected Void doInBackground(Long... channelIds) {
        // The channel id comes from the first argument passed to execute, so the task must be
        // started with at least one Long; programs are loaded and synced for that same id.
        WatchNextUpdater.syncPrograms(context, ChannelStore.loadPrograms(context, channelIds[0]), channelIds[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // Runs on the main thread after the sync; false asks JobScheduler not to reschedule the
        // job.
        service.jobFinished(params, false);
    }
}
