/*
 * Runs ChannelSyncTask as a JobScheduler job: onStartJob creates and executes the task and returns
 * true, so the job stays open after the method returns; onStopJob cancels that task with
 * interruption and returns true to ask for a reschedule.
 */
package watch.kino.recommendations;

import app.logging.DebugLog;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;

import sync.ChannelSyncTask;

/**
 * Job service that runs the channel sync task.
 */
@SuppressLint("SpecifyJobSchedulerIdRange")
public class SyncChannelJobService extends JobService {
	/**
	 * Kept so onStopJob can cancel the running task; it stays null if the job is stopped before it
	 * starts.
	 */
	public ChannelSyncTask syncTask;

	@Override
	public final boolean onStartJob(final JobParameters params) {
		DebugLog.logVerbose();
		syncTask = new ChannelSyncTask(this, getApplicationContext(), params);
		syncTask.execute();
		return true;
	}

	@Override
	public final boolean onStopJob(final JobParameters params) {
		if (syncTask != null) {
			syncTask.cancel(true);
		}
		return true;
	}
}
