/*
 * Forwards a dialog's dismissal to the held ActivityCallback by calling onDialogDismissed(true).
 */
package watch.kino.player;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
	public final ActivityCallback callback;

	public DismissListener(ActivityCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		callback.onDialogDismissed(true);
	}
}
