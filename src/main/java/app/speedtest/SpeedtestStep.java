/*
 * Callback chained across the two speed-test downloads: each finish resets the buttons. The first
 * step then starts the second download on "ams" with a new step of kind 1, which ends the chain.
 */
package app.speedtest;

import watch.kino.R;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.callbacks.BooleanCallback;
import watch.kino.activity.SpeedtestActivity;

/**
 * End of one speed-test download. The skip button is disabled and the next button takes focus;
 * after the first server (kind 0) the test goes on with "ams", after the last (kind 1) it stops.
 */
public final class SpeedtestStep implements BooleanCallback {

    public final SpeedtestActivity activity;
    public final Button nextButton;
    public final Button skipButton;
    public final int kind;

    public SpeedtestStep(SpeedtestActivity activity, Button nextButton, Button skipButton, int kind) {
        this.activity = activity;
        this.nextButton = nextButton;
        this.skipButton = skipButton;
        this.kind = kind;
    }

    @Override
    public void onResult(boolean ok) {
        // No UI work once the activity is closing.
        if (activity.isFinishing()) return;
        // The result flag is not read, so success and failure take the same path.
        skipButton.setEnabled(false);
        nextButton.setEnabled(true);
        nextButton.requestFocus();
        if (kind == 0) {
            // Re-enabled for the second download, which can still be skipped; after that download
            // the skip button stays off.
            skipButton.setEnabled(true);
            activity.startTest("ams", (ProgressBar) activity.findViewById(R.id.speedtest_progress),
                    (TextView) activity.findViewById(R.id.speedtest_result), new SpeedtestStep(activity, nextButton, skipButton, 1));
        }
    }
}
