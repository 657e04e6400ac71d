/*
 * Relays display changes to a ModeSwitcher. Each change logs if the display still exists, then
 * posts message 1 so the switcher's handler checks whether the target mode has been reached. Added
 * and removed displays are ignored.
 */
package app.display;

import timber.log.Timber;

import android.hardware.display.DisplayManager;
import android.view.Display;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {

	public final ModeSwitcher owner;

	public DisplayChangeListener(ModeSwitcher owner) {
		this.owner = owner;
	}

	@Override
	public final void onDisplayAdded(int displayId) {}

	@Override
	public final void onDisplayChanged(int displayId) {
		ModeSwitcher switcher = this.owner;
		Display display = switcher.displayManager.getDisplay(displayId);
		if(display != null) {
			display.toString();
			Timber.d("display mode");
		}
		// Posted even when getDisplay returned null, so the handler rechecks the mode on every
		// change.
		switcher.handler.obtainMessage(1).sendToTarget();
	}

	@Override
	public final void onDisplayRemoved(int displayId) {}
}
