/*
 * An AsyncTask that keeps the job's service and parameters so it can report the job finished once
 * the background work returns.
 */
package sync;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;

import app.startup.ChannelPublisher;
import app.tasks.SwitchRunnable;
import watch.kino.App;

/**
 * SyncChannelJobService's work: puts the app's preview channels on the home screen (SwitchRunnable
 * kind 27) off the main thread, then ends the job.
 */
public final class ChannelSyncTask extends AsyncTask<Void, Void, Void> {
    public final JobService service;
    public final Context context;
    public final JobParameters params;

    public ChannelSyncTask(JobService service, Context context, JobParameters params) {
        this.service = service;
        this.context = context;
        this.params = params;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        // context must be the App instance or the cast throws; the publishing runs synchronously
        // on the AsyncTask's worker thread.
        new SwitchRunnable(new ChannelPublisher((App) context), 27).run();
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // onPostExecute runs on the main thread after doInBackground; false tells JobScheduler not
        // to reschedule the job.
        service.jobFinished(params, false);
    }
}
