/*
 * Runs a SpeedTracker task for one TV channel as a JobScheduler job, taking the channel id from
 * the job extras. onStartJob starts the task and keeps the job open; onStopJob cancels it and asks
 * for a reschedule.
 */
package watch.kino.recommendations;

import app.logging.DebugLog;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.media.tv.TvContract;

import sync.SpeedTracker;

public class SyncProgramsJobService extends JobService {
	public SpeedTracker syncTask;

	@Override
	public final boolean onStartJob(JobParameters params) {
		long channelId = params.getExtras().getLong(TvContract.EXTRA_CHANNEL_ID, -1);
		// -1 marks a missing EXTRA_CHANNEL_ID; returning false ends the job at once with no task
		// created, so onStopJob then finds syncTask null.
		if (channelId == -1) return false;

		DebugLog.logVerbose(channelId);
		syncTask = new SpeedTracker(this, getApplicationContext(), channelId, params);
		// The channel id is passed both to the constructor and to execute.
		syncTask.execute(channelId);
		return true;
	}

	@Override
	public final boolean onStopJob(JobParameters params) {
		if (syncTask != null) {
			syncTask.cancel(true);
		}
		return true;
	}
}
