/*
 * Broadcast receiver that, for the Fire TV overlay action only, posts message 4 to the mode
 * switcher's handler, so the work runs on that handler's thread rather than inside onReceive.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.display.ModeSwitcher;

/**
 * Fire TV reports its mode-switch overlay state by broadcast; once it changes, the switcher's
 * handler applies the target mode (message 4).
 */
public final class ModeReceiver extends BroadcastReceiver {

	public final ModeSwitcher switcher;
	public final int kind;

	public ModeReceiver(ModeSwitcher switcher, int kind) {
		this.switcher = switcher;
		this.kind = kind;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing from the constant's side also handles an intent with no action.
		if ("com.amazon.tv.notification.modeswitch_overlay.action.STATE_CHANGED".equals(intent.getAction())) {
			switcher.handler.sendMessage(switcher.handler.obtainMessage(4));
		}
	}
}
