/*
 * Handles an incoming broadcast by logging it and, only on a television device running API 26 or
 * higher, posting a SwitchRunnable that wraps a ChannelPublisher to the main thread; on any other
 * device nothing else happens.
 */
package watch.kino.recommendations;

import app.logging.DebugLog;

import app.startup.ChannelPublisher;
import app.tasks.SwitchRunnable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tv.ChannelUtils;

import app.util.AppUtils;

import watch.kino.App;

public class InitializeChannelsReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		DebugLog.logVerbose(intent);
		// Both checks must pass; the application instance is used rather than the receiver's
		// context, so the publisher outlives this short-lived receiver call.
		if (AppUtils.isTelevision(App.instance) && AppUtils.isApi26OrHigher()) {
			DebugLog.logVerbose();
			// Kind 27 publishes the app's channels, then puts every stored channel back (ChannelTask 4).
			ChannelUtils.runOnMainThread(new SwitchRunnable(new ChannelPublisher(App.instance), 27));
		}
	}
}
