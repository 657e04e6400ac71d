/*
 * Turns the default display's refresh rate into a refresh interval and a frame deadline, both in
 * nanoseconds. The constructor takes the window manager from the application context and, on API
 * 17 and up, builds a DisplayListener from the DisplayManager. Without a context, no window
 * manager, listener or timing policy is set.
 */
package app.video;

import common.UserAgentProvider;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;

public final class FrameTiming {
    public long renderedFrameCount;
    public long droppedFrameCount;
    public long startTimeNs;
    public boolean vsyncEnabled;
    public long totalDurationNs;
    public long lastFrameTimeNs;
    public long lastSwapTimeNs;
    public final WindowManager windowManager;
    public final DisplayListener displayListener;
    public final TimingPolicy timingPolicy;
    public long refreshIntervalNs;
    public long frameDeadlineNs;

    public FrameTiming(Context context) {
        DisplayListener displayListener = null;
        // Both system services are fetched from the application context, and the passed context
        // itself is not stored.
        WindowManager windowManager = context != null ? (WindowManager) (context = context.getApplicationContext()).getSystemService("window") : null;
        this.windowManager = windowManager;
        if (windowManager != null) {
            if (UserAgentProvider.sdkVersion >= 17) {
                DisplayManager displayManager = (DisplayManager) context.getSystemService("display");
                if (displayManager != null) {
                    displayListener = new DisplayListener(this, displayManager);
                }
            }
            this.displayListener = displayListener;
            this.timingPolicy = TimingPolicy.DEFAULT;
        } else {
            this.displayListener = null;
            this.timingPolicy = null;
        }
        // Both values start at the same large negative constant and change only when
        // updateRefreshRate finds a display.
        this.refreshIntervalNs = -9223372036854775807L;
        this.frameDeadlineNs = -9223372036854775807L;
    }

    /**
     * Requires a non-null windowManager, which means a context was given at construction. At 60 Hz
     * the interval is 1e9 / 60 = 16,666,666 ns and the deadline is 16,666,666 × 80 / 100 =
     * 13,333,332 ns.
     */
    public final void updateRefreshRate() {
        Display display;
        if ((display = windowManager.getDefaultDisplay()) != null) {
            this.refreshIntervalNs = (long) (1E09 / display.getRefreshRate());
            // The deadline is 80% of one refresh interval.
            this.frameDeadlineNs = refreshIntervalNs * 80L / 100L;
        }
    }
}
