/*
 * Runs as a WorkManager job that walks every stored ChannelInfo, resolves each channel's provider
 * id, then refreshes that channel's logo and syncs its stored programs through WatchNextUpdater.
 * Afterwards, on a television device at API 26 or higher, it queues one more task on TvExecutor,
 * and it always reports success.
 */
package watch.kino.recommendations;

import app.logging.DebugLog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.tv.TvExecutor;
import app.tv.ChannelUtils;
import tv.WatchNextUpdater;

import app.util.AppUtils;

import app.store.ChannelStore;

import channels.ChannelInfo;

import java.util.concurrent.ExecutorService;

public class SyncWorker extends Worker {

	public final Context context;

	public SyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		this.context = context;
	}

	@NonNull
	@Override
	public final Result doWork() {
		DebugLog.logVerbose();
		for (ChannelInfo channelInfo : ChannelStore.loadChannels(context)) {
			// Null entries and entries without a name are skipped, because the name is the only
			// key for finding a missing channel id.
			if (channelInfo == null) continue;
			String token = channelInfo.name;
			if (TextUtils.isEmpty(token)) continue;
			long channelId = channelInfo.channelId;
			// An id of zero or less means the channel is not yet resolved: it is looked up by
			// name, and a positive result is saved so later runs skip the lookup.
			if (channelId <= 0) {
				channelId = ChannelUtils.findChannelId(context, token);
				if (channelId > 0) {
					channelInfo.channelId = channelId;
					ChannelStore.saveChannel(context, channelInfo);
				}
			}
			// Channels that still have no positive id are left untouched this run.
			if (channelId > 0) {
				ChannelUtils.updateChannelLogo(context, channelId, channelInfo.logoResId);
				WatchNextUpdater.syncPrograms(context, ChannelStore.loadPrograms(context, channelId), channelId);
			}
		}
		ExecutorService executor = TvExecutor.EXECUTOR;
		if (AppUtils.isTelevision(context) && AppUtils.isApi26OrHigher()) {
			Context applicationContext = context.getApplicationContext();
			androidx.profileinstaller.c_2 task = new androidx.profileinstaller.c_2(applicationContext, 3);
			TvExecutor.EXECUTOR.execute(task);
		}
		// Success is returned even when no channel could be synced, so WorkManager does not retry.
		return Result.success();
	}
}
